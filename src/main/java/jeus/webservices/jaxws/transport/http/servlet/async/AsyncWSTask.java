/*
 * Runs one dispatched web service request on a pool thread. It picks the delegate method from the
 * HTTP method, records any exception, and then passes itself to AbstractAsyncServlet.notify.
 * AsyncWSServlet.doResponse casts that result back to this type and reads getException.
 */
package jeus.webservices.jaxws.transport.http.servlet.async;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.async.AbstractAsyncServlet;
import jeus.servlet.async.RequestResponseKey;
import jeus.webservices.jaxws.transport.http.servlet.WSServletDelegate;

public class AsyncWSTask implements Runnable {
    private RequestResponseKey requestResponseKey;
    private WSServletDelegate delegate;
    private ServletContext context;
    private Exception ex;

    public AsyncWSTask(RequestResponseKey requestResponseKey, WSServletDelegate delegate, ServletContext context) {
        this.requestResponseKey = requestResponseKey;
        this.delegate = delegate;
        this.context = context;
    }

    public void run() {
        HttpServletRequest request = (HttpServletRequest) requestResponseKey.getRequest();
        HttpServletResponse response = (HttpServletResponse) requestResponseKey.getResponse();

        try {
            // For a method other than GET, POST, PUT or DELETE, nothing is dispatched, but notify
            // still runs.
            if (request.getMethod().equals("GET"))
                delegate.doGet(request, response, context);
            else if (request.getMethod().equals("POST"))
                delegate.doPost(request, response, context);
            else if (request.getMethod().equals("PUT"))
                delegate.doPut(request, response, context);
            else if (request.getMethod().equals("DELETE"))
                delegate.doDelete(request, response, context);
        } catch (Exception e) {
            // Recording the exception lets doResponse rethrow it on the servlet's side instead of
            // losing it on the pool thread.
            ex = e;
            e.printStackTrace();
        }

        try {
            // notify sits outside the first try, so the waiting request is completed whether or
            // not the delegate threw.
            AbstractAsyncServlet.notify(requestResponseKey, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Exception getException() {
        return ex;
    }
}
