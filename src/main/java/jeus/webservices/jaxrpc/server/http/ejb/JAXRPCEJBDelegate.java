package jeus.webservices.jaxrpc.server.http.ejb;

import com.sun.xml.rpc.server.http.JAXRPCServletDelegate;

/**
 * Serves the JAX-RPC endpoints of EJBs as the RI's servlet delegate serves those of a web module:
 * it reads the endpoints' runtime information from the {@link FakeServletContext} of its
 * {@link FakeServletConfig}, and each endpoint's implementor (a {@link JAXRPCProvider}) calls the
 * bean through its container.
 */
public class JAXRPCEJBDelegate extends JAXRPCServletDelegate {
}
