/*
 * A JAX-WS endpoint bound to JMS through the named connection factory and the jms/wsRequests
 * destination. It greets by name and queues every one-way note it receives.
 */
package example.web;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jws.WebService;

import jeus.webservices.jaxws.api.JMSWebService;

@JMSWebService(connectionFactory = "jms/wsConnectionFactory", destination = "jms/wsRequests")
@WebService(endpointInterface = "example.web.JmsHello", targetNamespace = "http://example/web",
        serviceName = "JmsHelloService", portName = "HelloPort")
public class JmsHelloService implements JmsHello {

    /**
     * Static and unbounded, so a test can take, or wait for, the notes recorded by any instance on
     * any thread.
     */
    public static final BlockingQueue<String> notes = new LinkedBlockingQueue<String>();

    public String sayHello(String name) {
        return "Hello " + name;
    }

    public void record(String note) {
        notes.add(note);
    }
}
