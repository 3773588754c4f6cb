/*
 * Enumerates kinds of JAX-RPC client components and client invocation styles.
 */
package jeus.webservices.jaxrpc;

public enum ClientType {
	APP_CLIENT,
	SERVLET_CLIENT,
	EJB_CLIENT,
	GENERATED_STUBS,
	DYNAMIC_PROXIES,
	DII_WI_WSDL,
	DII_WO_WSDL
	}
