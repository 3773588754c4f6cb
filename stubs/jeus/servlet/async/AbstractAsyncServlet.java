// Stand-in for the host web engine's asynchronous servlet, on Servlet 3 async: doRequest starts the
// work, notify hands its result to doResponse, and a request that outlasts its timeout gets
// doTimeout's answer (an error status with the exception's message).
package jeus.servlet.async;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractAsyncServlet extends HttpServlet {

    /** @return true when the answer comes later through notify */
    public abstract boolean doRequest(RequestResponseKey requestResponseKey) throws IOException, ServletException;

    public abstract void doResponse(RequestResponseKey requestResponseKey, Object result) throws IOException, ServletException;

    protected abstract void doTimeout(RequestResponseKey requestResponseKey) throws IOException, ServletException;

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        AsyncContext asyncContext = request.startAsync();
        asyncContext.setTimeout(0);
        final RequestResponseKey key = new RequestResponseKey(asyncContext, this);
        asyncContext.addListener(new AsyncListener() {
            public void onTimeout(AsyncEvent event) throws IOException {
                if (key.finish()) {
                    try {
                        doTimeout(key);
                    } catch (Exception e) {
                        ((HttpServletResponse) key.getResponse()).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                    } finally {
                        key.asyncContext.complete();
                    }
                }
            }

            public void onComplete(AsyncEvent event) {
            }

            public void onError(AsyncEvent event) {
            }

            public void onStartAsync(AsyncEvent event) {
            }
        });
        boolean pending = false;
        try {
            pending = doRequest(key);
        } finally {
            if (!pending && key.finish()) {
                asyncContext.complete();
            }
        }
    }

    public static void notify(RequestResponseKey key, Object result) throws IOException {
        if (!key.finish()) {
            return;
        }
        try {
            key.servlet.doResponse(key, result);
        } catch (Exception e) {
            ((HttpServletResponse) key.getResponse()).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } finally {
            key.asyncContext.complete();
        }
    }
}
