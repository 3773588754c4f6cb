/*
 * An asynchronous endpoint with a 1500 timeout and at most four pooled threads. It sleeps for the
 * requested milliseconds and returns the name of the thread that ran the call.
 */
package example.web;

import javax.jws.WebService;

import jeus.webservices.jaxws.api.AsyncWebService;

@AsyncWebService(timeout = 1500, maximumPoolSize = 4)
@WebService(endpointInterface = "example.web.Slow", targetNamespace = "http://example/web",
        serviceName = "SlowService", portName = "SlowPort")
public class SlowService implements Slow {

    public String sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the running thread still sees the interruption. The
            // thread name is returned all the same.
            Thread.currentThread().interrupt();
        }
        return Thread.currentThread().getName();
    }
}
