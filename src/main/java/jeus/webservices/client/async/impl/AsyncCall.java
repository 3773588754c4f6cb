package jeus.webservices.client.async.impl;

import org.apache.axis.client.Call;

import java.util.concurrent.Callable;

import jeus.webservices.client.async.IAsyncCallback;

/**
 * Represent a asynchronous call.
 */
public class AsyncCall implements Callable {
    private Call call = null;
    private IAsyncCallback callback = null;
    private Object state = null;
    private Object[] params = null;

    /**
     * Constructs a asynchronous call with an <var>call</var>.
     * 
     * @param call the call to be called with asynchronous
     */
    public AsyncCall(Call call) {
        this(call, null);
    }

    /**
     * Constructs a asynchronous call with an <var>call</var> and a
     * <var>callback</var>.
     * 
     * @param call the call to be called with asynchronous
     * @param callback the callback interface which is called when the call is
     *        completed.
     */
    public AsyncCall(Call call, IAsyncCallback callback) {
        this(call, callback, null);
    }

    /**
     * Constructs a asynchronous call with an <var>call</var>, a
     * <var>callback</var>, and a <var>state</var>.
     * 
     * @param call the call to be called with asynchronous
     * @param callback the callback interface which is called when the call is
     *        completed.
     * @param state the state to be stored. State is an object which relied to
     *        an asynchronous call, and can get value with invoking
     *        <code>IAsyncResult.getAsyncState()</code> method.
     */
    public AsyncCall(Call call, IAsyncCallback callback, Object state) {
        super();
        this.call = call;
        this.callback = callback;
        this.state = state;
    }

    /**
     * Invokes a asynchronous call. If there is no parameter for this call,
     * <code>params</code> should be 0 length array or <code>null</code>
     * object.
     * 
     * @param params parameter array if exist.
     * @return asynchronous result object.
     */
    public AsyncResult invoke(Object[] params) {
        // params must be stored before the result is built, because setter starts the worker
        // thread at once and that thread reads params through call().
        this.params = params;
        AsyncResult result = new AsyncResult(this);
        // The call is already running when invoke returns; there is no separate start step.
        result.setter(this);
        return result;
    }

    /**
     * Runs on the worker thread; params may be null or empty when the operation takes none.
     */
    public Object call() throws Exception {
        return call.invoke(call.getOperationName(), params);
    }

    public IAsyncCallback getCallback() {
        return callback;
    }

    /**
     * A new callback takes effect only if it is set before the worker's finally block reads it.
     */
    public void setCallback(IAsyncCallback callback) {
        this.callback = callback;
    }

    public Call getCall() {
        return call;
    }

    public Object getState() {
        return state;
    }
}
