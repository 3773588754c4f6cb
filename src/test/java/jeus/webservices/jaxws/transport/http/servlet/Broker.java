/*
 * Starts an in-memory, non-persistent broker named ws without JMX. It binds a vm-transport
 * connection factory and the ws.requests queue in JNDI under the two names the tests look up. The
 * factory URL uses create=false so it attaches to the broker already started here instead of
 * creating one; stop shuts the broker down.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

/** An embedded ActiveMQ broker (vm transport only) with the names the host binds for it. */
public final class Broker {

    public static final String CONNECTION_FACTORY = "jms/wsConnectionFactory";
    public static final String REQUESTS = "jms/wsRequests";

    private final BrokerService broker = new BrokerService();
    public final ActiveMQConnectionFactory connectionFactory;

    public Broker() throws Exception {
        broker.setBrokerName("ws");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        connectionFactory = new ActiveMQConnectionFactory("vm://ws?create=false");
        InitialContext naming = new InitialContext();
        // rebind rather than bind, so a second Broker in the same JVM replaces the earlier entries
        // instead of failing.
        naming.rebind(CONNECTION_FACTORY, connectionFactory);
        naming.rebind(REQUESTS, new ActiveMQQueue("ws.requests"));
    }

    public void stop() throws Exception {
        broker.stop();
    }
}
