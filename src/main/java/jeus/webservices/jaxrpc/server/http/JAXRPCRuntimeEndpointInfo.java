/*
 * Extends the JAX-RPC runtime endpoint record with a JAX-WS EndpointAdapter slot, which the EJB
 * processor fills only when WS-Policy support is on.
 */
package jeus.webservices.jaxrpc.server.http;

import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;

import jeus.webservices.jaxws.transport.http.EndpointAdapter;

public class JAXRPCRuntimeEndpointInfo extends RuntimeEndpointInfo
{
	private EndpointAdapter jaxwsAdapter;
	
	public EndpointAdapter getEndpointAdapter()
	{
		return jaxwsAdapter;
	}
	
	public void setEndpointAdapter(EndpointAdapter ea)
	{
		jaxwsAdapter = ea;
	}
}
