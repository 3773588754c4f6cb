package jeus.webservices.jaxrpc.server.http.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jeus.servlet.engine.Context;

/**
 * Builds the runtime information of a web module's JAX-RPC endpoints when the module starts
 * ({@link JAXRPCServletRuntimeInfoProcessor}) and publishes it where {@link JAXRPCServlet} reads
 * it; it is removed when the module stops.
 */
public class JAXRPCContextListener implements ServletContextListener {

    public static final String className = JAXRPCContextListener.class.getName();

    public void contextInitialized(ServletContextEvent event) {
        Context context = (Context) event.getServletContext();
        context.setAttribute(com.sun.xml.rpc.server.http.JAXRPCServlet.JAXRPC_RI_RUNTIME_INFO,
                new JAXRPCServletRuntimeInfoProcessor(context.getContextLoader(), context).process());
    }

    public void contextDestroyed(ServletContextEvent event) {
        event.getServletContext().removeAttribute(com.sun.xml.rpc.server.http.JAXRPCServlet.JAXRPC_RI_RUNTIME_INFO);
    }
}
