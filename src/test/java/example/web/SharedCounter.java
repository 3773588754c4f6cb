package example.web;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebService;

/** An endpoint of the default (application) scope whose instance takes a while to make. */
@WebService(endpointInterface = "example.web.Counter", targetNamespace = "http://example/web",
        serviceName = "SharedCounter", portName = "CounterPort")
public class SharedCounter implements Counter {

    public static final AtomicInteger created = new AtomicInteger();

    private final int number = created.incrementAndGet();

    public SharedCounter() throws InterruptedException {
        Thread.sleep(500);
    }

    public int instance() {
        return number;
    }
}
