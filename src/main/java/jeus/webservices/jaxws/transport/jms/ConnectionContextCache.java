package jeus.webservices.jaxws.transport.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * One connection per connection factory and destination named by JMS addresses, looked up in
 * JNDI on first use and kept until clear().
 */
public class ConnectionContextCache {

    private final Map<String, ConnectionContext> contexts = new HashMap<String, ConnectionContext>();

    public synchronized ConnectionContext getConnectionContext(JMSURI jmsURI) throws NamingException, JMSException {
        String key = jmsURI.getConnectionFactoryName() + "|" + jmsURI.getDestinationName();
        ConnectionContext context = contexts.get(key);
        if (context == null) {
            InitialContext naming = new InitialContext();
            ConnectionFactory factory = (ConnectionFactory) naming.lookup(jmsURI.getConnectionFactoryName());
            Destination destination = (Destination) naming.lookup(jmsURI.getDestinationName());
            Connection connection = factory.createConnection();
            context = new ConnectionContext(connection, new SessionContextPool(connection, destination));
            contexts.put(key, context);
        }
        return context;
    }

    /** Closes the connections. */
    public synchronized void clear() {
        for (ConnectionContext context : contexts.values()) {
            try {
                context.getConnection().close();
            } catch (JMSException e) {
                // already closed or broken: nothing left to release
            }
        }
        contexts.clear();
    }
}
