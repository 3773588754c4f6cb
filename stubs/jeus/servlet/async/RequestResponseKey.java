// Stand-in for the host web engine's handle of a request served asynchronously (on Servlet 3 async).
package jeus.servlet.async;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.AsyncContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class RequestResponseKey {

    final AsyncContext asyncContext;
    final AbstractAsyncServlet servlet;
    private final AtomicBoolean done = new AtomicBoolean();

    RequestResponseKey(AsyncContext asyncContext, AbstractAsyncServlet servlet) {
        this.asyncContext = asyncContext;
        this.servlet = servlet;
    }

    public ServletRequest getRequest() {
        return asyncContext.getRequest();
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
