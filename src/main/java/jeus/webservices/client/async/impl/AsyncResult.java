/*
 * Runs an asynchronous call on its own daemon thread and exposes the outcome through the
 * FutureTask state. setter must be called first: it records the AsyncCall, stores the call's
 * return value or thrown error with set or setException, and then hands this object to the
 * callback if one exists. The query methods read that stored state, while abort and getAsyncState
 * depend on the fields that setter assigns.
 */
package jeus.webservices.client.async.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jeus.webservices.client.async.IAsyncCallback;
import jeus.webservices.client.async.IAsyncResult;

/**
 * Implements <code>IAsyncResult</code> interface on top of a <code>FutureTask</code>.
 */
public class AsyncResult extends FutureTask implements IAsyncResult {
    private AsyncCall asyncCall = null;
    private Thread thread = null;

    public AsyncResult(Callable callable) {
        super(callable);
    }

    /**
     * Starts a daemon thread which performs the call, stores its result or
     * exception and then notifies the callback, if any.
     * 
     * @param asyncCall <code>AsyncCall</code> object.
     * @return the started thread.
     */
    public Runnable setter(AsyncCall asyncCall) {
        final IAsyncResult result = this;
        this.asyncCall = asyncCall;
        // Because the result is stored before the finally block runs, the callback finds
        // isCompleted() already true.
        this.thread = new Thread() {
            public void run() {
                try {
                    set(asyncCall.call());
                } catch (Throwable ex) {
                    setException(ex);
                } finally {
                    IAsyncCallback cb = asyncCall.getCallback();
                    if (cb != null) {
                        cb.onCompletion(result);
                    }
                }
            }
        };
        // As a daemon thread, a pending call does not keep the JVM from exiting.
        this.thread.setDaemon(true);
        this.thread.start();
        return thread;
    }

    public void abort() {
        thread.interrupt();
    }

    public boolean isCompleted() {
        return isDone();
    }

    /**
     * Waits at most timeout milliseconds. Both a timeout and a failed call return silently, so
     * callers check isCompleted or getException afterwards.
     */
    public void waitFor(long timeout) throws InterruptedException,
            InvocationTargetException {
        try {
        	this.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
		// a failed call still counts as finished waiting
	} catch (TimeoutException ignore) {
	}
    }

    public Object getAsyncState() {
        return asyncCall.getState();
    }

    public Object getResponse() throws InterruptedException, InvocationTargetException, ExecutionException {
        return get();
    }

	/**
	 * Returns null while the call is running, after a cancellation, or after a success. Only a
	 * failed call yields its cause, wrapped in an InvocationTargetException.
	 */
	public InvocationTargetException getException() {
		if (!isDone() || isCancelled()) {
			return null;
		}
		try {
			get();
		} catch (ExecutionException e) {
			return new InvocationTargetException(e.getCause());
		} catch (InterruptedException e) {
			// Restores the interrupt flag and falls through to return null.
			Thread.currentThread().interrupt();
		}
		return null;
    }

    public AsyncCall getAsyncCall() {
        return asyncCall;
    }
}
