/*
 * Passes GET, POST, PUT and DELETE to a delegate fetched from the servlet context at init, each
 * call also passing this servlet's context. When no delegate was found, every such request gets a
 * 503 instead.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet that serves a web module's JAX-WS endpoints through the {@link WSServletDelegate}
 * that {@link WSServletContextListener} published in the servlet context.
 */
public class WSServlet extends HttpServlet {

    private WSServletDelegate delegate;

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        // The attribute is read only once, here. A delegate published after init is not seen, and
        // the servlet keeps answering 503.
        delegate = (WSServletDelegate) servletConfig.getServletContext().getAttribute(WSServletDelegate.className);
    }

    private WSServletDelegate delegate(HttpServletResponse response) throws IOException {
        // sendError commits the response. Callers therefore check for a null return and must not
        // write to the response after it.
        if (delegate == null) {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The JAX-WS endpoints of this module are not deployed.");
        }
        return delegate;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (delegate(response) != null)
            delegate.doGet(request, response, getServletContext());
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (delegate(response) != null)
            delegate.doPost(request, response, getServletContext());
    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (delegate(response) != null)
            delegate.doPut(request, response, getServletContext());
    }

    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (delegate(response) != null)
            delegate.doDelete(request, response, getServletContext());
    }

    @Override
    public void destroy() {
        // The delegate can be shared through the context. Its destroy acts only on the first call,
        // so other servlets destroying it too do no harm.
        if (delegate != null) {
            delegate.destroy();
        }
    }
}
