/*
 * Enumerates server-side kinds: EJB and servlet endpoints, EJB and web modules.
 */
package jeus.webservices.jaxrpc;

public enum ServerType {
	EJBWS,
	ServletWS,
	EJBModule,
	WebModule
}
