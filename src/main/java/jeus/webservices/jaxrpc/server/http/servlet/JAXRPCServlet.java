/*
 * Serves the JAX-RPC endpoints of a web module from the runtime information that the context
 * listener placed in the servlet context before this servlet's init. init splits off the endpoints
 * that carry a JAX-WS adapter and keys them by URL pattern. doPost sends a request whose servlet
 * path matches one of those patterns to the adapter, and every other POST and every GET to the RI
 * delegate. Adapter endpoints get their Implementor lazily, one per URL pattern, and destroy
 * releases those Implementors before the delegate.
 */
package jeus.webservices.jaxrpc.server.http.servlet;

import java.io.IOException;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.xml.rpc.server.http.Implementor;
import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.JAXRPCServletDelegate;
import com.sun.xml.rpc.spi.runtime.Tie;

import jeus.webservices.jaxrpc.server.http.JAXRPCRuntimeEndpointInfo;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.WSHTTPConnectionImpl;

/**
 * The servlet of a web module's JAX-RPC endpoints (RI path). It serves the runtime endpoint
 * information that {@link JAXRPCContextListener} published in the servlet context: through the
 * RI's servlet delegate, or, for an endpoint that has a JAX-WS adapter (WS-Policy), through that
 * adapter and {@link JAXRPCProvider}, which finds the endpoint's {@link Implementor} as a request
 * attribute.
 */
public class JAXRPCServlet extends HttpServlet {

    public static final String className = JAXRPCServlet.class.getName();

    /**
     * Handles every request that does not go through an adapter, so it must be initialised in init
     * before any request arrives.
     */
    private final JAXRPCServletDelegate delegate = new JAXRPCServletDelegate();

    /**
     * Filled only in init and only read afterwards, so doPost reads it without locking.
     */
    private final Map<String, JAXRPCRuntimeEndpointInfo> adapterEndpoints = new HashMap<String, JAXRPCRuntimeEndpointInfo>();

    /**
     * Guarded by the lock of getImplementor; it holds only the endpoints that have been posted to
     * at least once.
     */
    private final Map<String, Implementor> implementors = new HashMap<String, Implementor>();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        delegate.init(config);
        // A null attribute makes the loop below throw NullPointerException, so the listener must
        // run before this servlet starts.
        JAXRPCRuntimeInfo info = (JAXRPCRuntimeInfo) config.getServletContext().getAttribute(
                com.sun.xml.rpc.server.http.JAXRPCServlet.JAXRPC_RI_RUNTIME_INFO);
        for (Object endpoint : info.getEndpoints()) {
            if (endpoint instanceof JAXRPCRuntimeEndpointInfo
                    && ((JAXRPCRuntimeEndpointInfo) endpoint).getEndpointAdapter() != null) {
                JAXRPCRuntimeEndpointInfo rei = (JAXRPCRuntimeEndpointInfo) endpoint;
                // Two adapter endpoints with the same URL pattern leave only the later one here.
                adapterEndpoints.put(rei.getUrlPattern(), rei);
            }
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // This is an exact string match of the servlet path against the stored URL pattern; any
        // other path falls through to the delegate.
        JAXRPCRuntimeEndpointInfo rei = adapterEndpoints.get(request.getServletPath());
        if (rei == null) {
            delegate.doPost(request, response);
            return;
        }
        // Set before handle so that JAXRPCProvider can find the endpoint's Implementor while the
        // adapter processes the request.
        request.setAttribute(Implementor.class.getName(), getImplementor(rei));
        EndpointAdapter adapter = rei.getEndpointAdapter();
        adapter.handle(new WSHTTPConnectionImpl(adapter, getServletContext(), request, response));
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        delegate.doGet(request, response);
    }

    /** The endpoint's tie on an instance of its implementation class, made on first use. */
    private synchronized Implementor getImplementor(JAXRPCRuntimeEndpointInfo rei) throws ServletException {
        // The method is synchronized, so two concurrent first requests for one endpoint cannot
        // build two ties.
        Implementor implementor = implementors.get(rei.getUrlPattern());
        if (implementor == null) {
            try {
                Tie tie = (Tie) rei.getTieClass().newInstance();
                // The implementation class needs a public no-argument constructor and must
                // implement Remote, or the failure surfaces as a ServletException.
                tie.setTarget((Remote) rei.getImplementationClass().newInstance());
                implementor = new Implementor(getServletContext(), tie);
                implementor.init();
            } catch (Exception e) {
                // Nothing is cached on failure, so the next request for this endpoint tries again.
                throw new ServletException(e);
            }
            // Cached only after init succeeded.
            implementors.put(rei.getUrlPattern(), implementor);
        }
        return implementor;
    }

    public void destroy() {
        // Only the Implementors that were actually created are destroyed, before the delegate is
        // shut down.
        for (Implementor implementor : implementors.values()) {
            implementor.destroy();
        }
        delegate.destroy();
    }
}
