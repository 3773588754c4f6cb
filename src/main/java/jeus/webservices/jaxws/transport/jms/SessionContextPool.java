/*
 * Keeps idle sessions of one connection in a lock-free queue. take reuses a queued session or
 * opens a non-transacted, auto-acknowledge one when the queue is empty, and recycle queues it
 * again. The queue has no bound and sessions are not closed here.
 */
package jeus.webservices.jaxws.transport.jms;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.xml.ws.WebServiceException;

/**
 * Sessions of one connection for one destination. take() hands out a free session context or opens
 * a new one; recycle() gives it back.
 */
public class SessionContextPool {

    private final Connection connection;
    private final Destination destination;
    private final ConcurrentLinkedQueue<SessionContext> free = new ConcurrentLinkedQueue<SessionContext>();

    public SessionContextPool(Connection connection, Destination destination) {
        this.connection = connection;
        this.destination = destination;
    }

    public Object take() {
        SessionContext sessionContext = free.poll();
        if (sessionContext != null) {
            return sessionContext;
        }
        try {
            return new SessionContext(connection.createSession(false, Session.AUTO_ACKNOWLEDGE), destination);
        } catch (JMSException e) {
            // Session creation failures are rethrown unchecked, so take declares no JMS exception.
            throw new WebServiceException(e);
        }
    }

    public void recycle(Object sessionContext) {
        if (sessionContext != null) {
            // Null is ignored. Any other object not of type SessionContext fails the cast with a
            // ClassCastException.
            free.offer((SessionContext) sessionContext);
        }
    }
}
