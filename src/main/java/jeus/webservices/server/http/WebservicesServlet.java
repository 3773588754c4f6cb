/*
 * Acts both as the HTTP entry point and as the EngineWrapper that its delegates call back. Each
 * request is matched to a tie by context path plus servlet path. A delegate is created once per
 * tie and reused. invoke binds the message context to the tie's service before running the engine.
 */
package jeus.webservices.server.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

import jeus.webservices.server.EndpointTie;
import jeus.webservices.server.EngineWrapper;
import jeus.webservices.server.WebEndpointRegistry;
import jeus.webservices.server.WebEndpointTie;

/**
 * The servlet of a web module's Axis endpoints: each request goes to the tie registered for its
 * URL (context path and servlet path) in {@link WebEndpointRegistry}.
 */
public class WebservicesServlet extends HttpServlet implements EngineWrapper {

    /**
     * One delegate per tie, kept for as long as this servlet instance lives.
     */
    private final Map<WebEndpointTie, WebservicesServletDelegate> delegates = new ConcurrentHashMap<WebEndpointTie, WebservicesServletDelegate>();

    private WebservicesServletDelegate delegate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Path info is left out of the key. For /app/svc/extra with servlet path /svc, the key is
        // /app/svc.
        WebEndpointTie tie = WebEndpointRegistry.getRegistry().getWebEndpointTie(request.getContextPath() + request.getServletPath());
        if (tie == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No web service endpoint at " + request.getRequestURI());
            return null;
        }
        WebservicesServletDelegate delegate = delegates.get(tie);
        if (delegate == null) {
            // The module root's real path becomes the delegate's archive URI, and the transport
            // name is fixed to http.
            delegate = new WebservicesServletDelegate(tie, getServletContext().getRealPath("/"), "http", this);
            delegates.put(tie, delegate);
        }
        return delegate;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        WebservicesServletDelegate delegate = delegate(request, response);
        if (delegate != null)
            delegate.doGet(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        WebservicesServletDelegate delegate = delegate(request, response);
        if (delegate != null)
            delegate.doPost(request, response);
    }

    public void invoke(AxisEngine engine, EndpointTie tie, MessageContext msgContext) throws Exception {
        // Sets the target service directly, using an empty-namespace QName built from the tie's
        // service name. The engine then runs with that service already chosen.
        msgContext.setService(engine.getConfig().getService(new QName("", tie.getServiceName())));
        engine.invoke(msgContext);
    }
}
