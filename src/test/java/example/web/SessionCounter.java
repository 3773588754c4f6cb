/*
 * A session-scoped Counter endpoint that numbers each instance it creates and counts each
 * destruction. A test can compare the two static counters to see how many instances the sessions
 * made and released.
 */
package example.web;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;
import javax.jws.WebService;

import jeus.webservices.jaxws.api.SessionScope;

@SessionScope
@WebService(endpointInterface = "example.web.Counter", targetNamespace = "http://example/web",
        serviceName = "SessionCounter", portName = "CounterPort")
public class SessionCounter implements Counter {

    public static final AtomicInteger created = new AtomicInteger();
    public static final AtomicInteger destroyed = new AtomicInteger();

    /**
     * Taken from the shared counter when the instance is built, so the first instance is 1 and the
     * second is 2.
     */
    private final int number = created.incrementAndGet();

    public int instance() {
        return number;
    }

    /**
     * Counts every call of the pre-destroy callback on any instance.
     */
    @PreDestroy
    public void destroy() {
        destroyed.incrementAndGet();
    }
}
