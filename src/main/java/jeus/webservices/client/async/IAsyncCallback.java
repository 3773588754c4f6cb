package jeus.webservices.client.async;

/**
 * Told when an asynchronous call has finished, with its result or its failure.
 */
public interface IAsyncCallback {

    void onCompletion(IAsyncResult result);
}
