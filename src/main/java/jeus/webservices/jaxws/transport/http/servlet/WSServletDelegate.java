/*
 * Every HTTP method runs the same handler. It strips the context path from the request URI, picks
 * an adapter by URL pattern, and lets that adapter process a new connection wrapping the request
 * and response. Adapters are tried in list order, so the first match wins. destroy is synchronized
 * with a flag, so endpoints are disposed once even under concurrent calls.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.WSHTTPConnectionImpl;

/**
 * Serves the requests of a web module's JAX-WS endpoints: each request goes to the endpoint whose
 * URL pattern matches its path within the module.
 */
public class WSServletDelegate {

    /**
     * This is the servlet context attribute key that WSServlet reads the delegate from.
     */
    public static final String className = WSServletDelegate.class.getName();

    private final List<EndpointAdapter> adapters;
    private final ServletContext context;
    private boolean destroyed;

    public WSServletDelegate(List<EndpointAdapter> adapters, ServletContext context) {
        this.adapters = adapters;
        this.context = context;
    }

    /** @return the endpoint whose URL pattern (exact, or "/path/*") matches the request, or null */
    public EndpointAdapter getTarget(HttpServletRequest request) {
        // The URI is used as sent, so it is not decoded. For example /app/hello/x under context
        // /app gives /hello/x.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        for (EndpointAdapter adapter : adapters) {
            String pattern = adapter.urlPattern;
            if (pattern.equals(path) || pattern.endsWith("/*")
                    && (path + "/").startsWith(pattern.substring(0, pattern.length() - 1))) {
                return adapter;
            }
        }
        return null;
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws IOException {
        handle(request, response, context);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws IOException {
        handle(request, response, context);
    }

    public void doPut(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws IOException {
        handle(request, response, context);
    }

    public void doDelete(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws IOException {
        handle(request, response, context);
    }

    private void handle(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws IOException {
        EndpointAdapter target = getTarget(request);
        if (target == null) {
            // A path that no adapter's pattern matches gets 404 and nothing else.
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No JAX-WS endpoint at " + request.getRequestURI());
            return;
        }
        // Each request gets its own connection, whose status and headers belong to that exchange
        // alone.
        target.handle(new WSHTTPConnectionImpl(target, context, request, response));
    }

    /** Disposes the endpoints; later calls do nothing. */
    public synchronized void destroy() {
        // The flag is read and set under the lock, so a second call returns before any endpoint is
        // disposed again.
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (EndpointAdapter adapter : adapters) {
            adapter.getEndpoint().dispose();
        }
    }
}
