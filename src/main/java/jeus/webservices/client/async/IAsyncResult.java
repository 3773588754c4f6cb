package jeus.webservices.client.async;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

/**
 * Base interface for asynchronous result. Asynchronous result is an operation
 * in SOAP world.
 */
public interface IAsyncResult {

    /**
     * Aborts the current asynchronous call.
     */
    void abort();

    /**
     * Gets whether async call is completed.
     * 
     * @return Returns true if this task completed. Returns false if this task
     *         did not complete. If the call throws an exception, this return
     *         value will get true because the call was completed normally.
     *         Completion here means that, either normal termination, an
     *         exception, or cancellation -- in all of these cases, this method
     *         will return true.
     */
    boolean isCompleted();

    /**
     * Waits for ann asynchronous calls are completed with given timeout.
     * 
     * @param timeout Waitting timeout in milliseconds.
     * @exception InterruptedException The exception is thrown when current
     *            thread is interrupted.
     * @exception InvocationTargetException The exception is thrown when waiting
     *            filed.
     */
    void waitFor(long timeout) throws InterruptedException,
            InvocationTargetException;

    /**
     * Gets state which is attached when asynchronous call is made.
     * 
     * @return State object relied to the asynchronous result.
     */
    Object getAsyncState();

    /**
     * Gets response. If the call is currently executing, it will waitFor.
     * 
     * @return Response.
     * @exception InterruptedException The exception occurs when current thread
     *            was interrupted while waitting.
     * @exception InvocationTargetException The exception which was occurred
     *            when the call has proceeded.
     * @exception ExecutionException The exception is thrown when the call
     *            failed.
     */
    Object getResponse() throws InterruptedException,
            InvocationTargetException, ExecutionException;

    /**
     * Gets exception. If there is no exception, just return with null.
     * 
     * @return Exception which was occurred during call proceeds.
     */
    InvocationTargetException getException();
}
