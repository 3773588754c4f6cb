// Stand-in for the host web engine's handle of a request served asynchronously (on Servlet 3 async).
package jeus.servlet.async;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.AsyncContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestResponseKey {

    final AsyncContext asyncContext;
    final AbstractAsyncServlet servlet;
    private final AtomicBoolean done = new AtomicBoolean();

    private final ServletRequest request;

    RequestResponseKey(AsyncContext asyncContext, AbstractAsyncServlet servlet) {
        this.asyncContext = asyncContext;
        this.servlet = servlet;
        // The engine's request forgets its paths once the dispatch returns: the worker sees them
        // as they were when the request came in.
        final HttpServletRequest original = (HttpServletRequest) asyncContext.getRequest();
        final String contextPath = original.getContextPath();
        final String servletPath = original.getServletPath();
        final String pathInfo = original.getPathInfo();
        this.request = new HttpServletRequestWrapper(original) {
            public String getContextPath() {
                return contextPath;
            }

            public String getServletPath() {
                return servletPath;
            }

            public String getPathInfo() {
                return pathInfo;
            }
        };
    }

    public ServletRequest getRequest() {
        return request;
    }

    public ServletResponse getResponse() {
        return asyncContext.getResponse();
    }

    /** @param timeout milliseconds; 0 or less waits without limit */
    public void setTimeout(int timeout) {
        asyncContext.setTimeout(timeout > 0 ? timeout : 0);
    }

    /** True for the first caller only: the answer or the timeout, whichever comes first. */
    boolean finish() {
        return done.compareAndSet(false, true);
    }
}
