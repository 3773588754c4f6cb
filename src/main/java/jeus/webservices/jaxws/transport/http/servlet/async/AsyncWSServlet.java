/*
 * Serves web service requests to the JAX-WS endpoints handled by a WSServletDelegate, which is
 * read from the servlet context in init. doRequest answers WSDL/XSD lookups, GETs on
 * non-HTTPBinding endpoints and requests with no target endpoint on the container thread and
 * returns false. Other requests get the endpoint's AsyncWebServiceFeature timeout and run as an
 * AsyncWSTask on a shared thread pool, and doRequest returns true. The container later calls
 * doResponse, which rethrows any exception the task recorded, or doTimeout when the timeout
 * expires. destroy stops the pool and the delegate.
 */
package jeus.webservices.jaxws.transport.http.servlet.async;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.http.HTTPBinding;

import jeus.servlet.async.AbstractAsyncServlet;
import jeus.servlet.async.RequestResponseKey;
import jeus.webservices.jaxws.api.AsyncWebServiceFeature;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.servlet.WSServletDelegate;

public final class AsyncWSServlet extends AbstractAsyncServlet {
    private WSServletDelegate delegate;
    private ThreadPoolExecutor threadPool;

    /**
     * Initializes the servlet.
     *
     * @param servletConfig
     * @throws ServletException
     */
    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        delegate = (WSServletDelegate) servletConfig.getServletContext().getAttribute(WSServletDelegate.className);

        // An explicit positive maximumPoolSize creates the pool here. Zero or a negative value
        // leaves it to be created lazily from the first async endpoint's feature. A non-numeric
        // value makes parseInt throw NumberFormatException, failing init.
        if (servletConfig.getInitParameter("maximumPoolSize") != null) {
            int maximumPoolSize = Integer.parseInt(servletConfig.getInitParameter("maximumPoolSize"));
            if (maximumPoolSize > 0)
                threadPool = newCachedThreadPool(maximumPoolSize, servletConfig.getServletName());
        }
    }

    public boolean doRequest(RequestResponseKey requestResponseKey) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) requestResponseKey.getRequest();
        HttpServletResponse response = (HttpServletResponse) requestResponseKey.getResponse();

        EndpointAdapter target = delegate.getTarget(request);
        if (target == null) {
            // With no target endpoint, only GET, POST, PUT and DELETE are dispatched. Any other
            // method gets no delegate call, and the request still completes synchronously.
            if (request.getMethod().equals("GET"))
                delegate.doGet(request, response, getServletContext());
            else if (request.getMethod().equals("POST"))
                delegate.doPost(request, response, getServletContext());
            else if (request.getMethod().equals("PUT"))
                delegate.doPut(request, response, getServletContext());
            else if (request.getMethod().equals("DELETE"))
                delegate.doDelete(request, response, getServletContext());
            return false;
        } else {
            if (request.getMethod().equals("GET")) {
                // Metadata lookups are answered synchronously even for endpoints that would
                // otherwise run asynchronously.
                if (isMetadataQuery(request.getQueryString())) {
                    delegate.doGet(request, response, getServletContext());
                    return false;
                } else if (!(target.getEndpoint().getBinding() instanceof HTTPBinding)) {
                    delegate.doGet(request, response, getServletContext());
                    return false;
                }
            }
        }

        AsyncWebServiceFeature feature = target.getEndpoint().getBinding().getFeature(AsyncWebServiceFeature.class);
        int timeout = feature.getTimeout();
        requestResponseKey.setTimeout(timeout);
        // The lock makes concurrent first requests create a single pool. The pool is sized from
        // whichever endpoint's feature arrives first, and every later endpoint shares it.
        synchronized (this) {
            if (threadPool == null)
                threadPool = newCachedThreadPool(feature.getMaximumPoolSize(), getServletConfig().getServletName());
        }
        // The true return value marks the request as still pending, so the response is completed
        // through doResponse or doTimeout.
        threadPool.execute(new AsyncWSTask(requestResponseKey, delegate, getServletContext()));
        return true;
    }

    public void doResponse(RequestResponseKey rrk, Object result) throws IOException, ServletException {
        AsyncWSTask asyncWSTask = (AsyncWSTask) result;
        handleException(asyncWSTask);
    }

    private void handleException(AsyncWSTask asyncWSTask) throws IOException, ServletException {
        // Only IOException, ServletException and RuntimeException are rethrown. A checked
        // exception of any other type, or no exception, lets doResponse return normally.
        if (asyncWSTask.getException() != null) {
            Exception ex = asyncWSTask.getException();
            if (ex instanceof IOException)
                throw (IOException) ex;
            if (ex instanceof ServletException)
                throw (ServletException) ex;
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
        }
    }

    protected void doTimeout(RequestResponseKey rrk) throws IOException, ServletException {
        // The timeout is the one of the request's own endpoint.
        AsyncWebServiceFeature feature = delegate.getTarget((HttpServletRequest) rrk.getRequest()).getEndpoint().getBinding().getFeature(AsyncWebServiceFeature.class);
        // The message reports the timeout of the request's own endpoint, which is the value
        // doRequest passed to setTimeout.
        throw new WebServiceException("Timeout: Could not process a job during " + feature.getTimeout() + " millseconds.");
    }

    public void destroy() {
        if (threadPool != null) {
            // shutdownNow interrupts running tasks and drops waiting ones. Nulling the field lets
            // a later doRequest build a fresh pool.
            threadPool.shutdownNow();
        }
        threadPool = null;
        if (delegate != null) {
            delegate.destroy();
        }
    }

    private boolean isMetadataQuery(String query) {
        // Matches exactly "WSDL", or anything starting with lowercase "wsdl" or "xsd=". For
        // example, "wsdl" and "xsd=1" match, while "WSDL=1" does not.
        return query != null &&
                (query.equals("WSDL")
                        || query.startsWith("wsdl")
                        || query.startsWith("xsd="));
    }

    private ThreadPoolExecutor newCachedThreadPool(int maximumPoolSize, String threadName) {
        // The SynchronousQueue holds no tasks, so each execute needs an idle thread or a new one
        // up to maximumPoolSize. Threads above the core size of one exit after 60 idle seconds.
        ThreadPoolExecutor pool =
                new ThreadPoolExecutor(1,
                        maximumPoolSize,
                        60,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new AsyncWSThreadFactory(threadName));
        // Once the pool is full, the rejected task runs on the calling container thread. For
        // example, with a maximum of 2 and two busy workers, a third request runs inside doRequest
        // itself.
        pool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return pool;
    }

    private class AsyncWSThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private String threadName;

        protected AsyncWSThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        public Thread newThread(Runnable r) {
            // Produces names such as "JAXWS-<servletName>-1", then -2 and so on. The counter is
            // per factory, so each new pool restarts at 1.
            Thread thread = new Thread(r, "JAXWS-" + threadName + "-" + threadNumber.getAndIncrement());
            // Daemon threads do not keep the JVM alive during shutdown.
            thread.setDaemon(true);
            return thread;
        }
    }
}
