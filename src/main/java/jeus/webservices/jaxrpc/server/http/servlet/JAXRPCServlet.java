package jeus.webservices.jaxrpc.server.http.servlet;

/**
 * The servlet of a web module's JAX-RPC endpoints (RI path): the RI's servlet, serving the runtime
 * endpoint information that {@link JAXRPCContextListener} published in the servlet context.
 */
public class JAXRPCServlet extends com.sun.xml.rpc.server.http.JAXRPCServlet {

    public static final String className = JAXRPCServlet.class.getName();
}
