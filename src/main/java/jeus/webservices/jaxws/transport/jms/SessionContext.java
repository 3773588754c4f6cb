package jeus.webservices.jaxws.transport.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * A JMS session with its producers. A session serves one thread at a time, so it is borrowed from
 * a {@link SessionContextPool} and given back after use.
 */
public class SessionContext {

    private final Session session;
    private final Destination destination;
    private MessageProducer messageProducer;
    private MessageProducer unboundProducer;

    public SessionContext(Session session, Destination destination) {
        this.session = session;
        this.destination = destination;
    }

    public Session getSession() {
        return session;
    }

    /** A producer that sends to the pool's destination. */
    public MessageProducer getMessageProducer() throws JMSException {
        if (messageProducer == null) {
            messageProducer = session.createProducer(destination);
        }
        return messageProducer;
    }

    /** A producer with no destination, for replies that go where each request asks. */
    public MessageProducer getUnboundProducer() throws JMSException {
        if (unboundProducer == null) {
            unboundProducer = session.createProducer(null);
        }
        return unboundProducer;
    }
}
