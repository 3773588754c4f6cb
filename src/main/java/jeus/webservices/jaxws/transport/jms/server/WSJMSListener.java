/*
 * Receives JMS requests for one endpoint and hands them to the delegate. The constructor works out
 * the service's target path and looks up the connection factory and destination by JNDI name. It
 * then creates a connection and a SessionContextPool and registers a consumer that only takes
 * messages whose SOAPJMS_targetService matches. The same pool supplies reply sessions to JMSWSTask
 * through getSessionContextPool. destroy closes the consumer, its session and the connection.
 */
package jeus.webservices.jaxws.transport.jms.server;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.xml.ws.WebServiceException;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.transport.jms.SessionContext;
import jeus.webservices.jaxws.transport.jms.SessionContextPool;

public class WSJMSListener implements MessageListener {
    public static final String className = WSJMSListener.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    private JMSAdapter adapter;
    private ConnectionFactory connectionFactory;
    private Destination destination;
    private Connection connection;
    private Session session;
    private SessionContextPool sessionContextPool;
    private MessageConsumer consumer;

    private WSJMSDelegate delegate;

    public WSJMSListener(JMSAdapter adapter) throws NamingException, JMSException {
        this.adapter = adapter;
        this.delegate = adapter.delegate;

        String targetService, portName = adapter.endpointAdapter.urlPattern;

        ServletContext context = adapter.endpointAdapter.getEndpoint().getContainer().getSPI(ServletContext.class);

        if( context != null ) {
            // The context path prefixes the URL pattern, so /shop plus /order gives /shop/order.
            // Without a servlet context, the pattern alone is used.
            targetService = context.getContextPath() + portName;
        } else {
            targetService = portName;
        }

        logger.finest("WSJMSListener#<init> targetService=" + targetService);

        InitialContext initialContext = new InitialContext();
        connectionFactory = (ConnectionFactory)initialContext.lookup(adapter.getConnectionFactoryName());
        destination = (Destination)initialContext.lookup(adapter.getDestinationName());
        connection = connectionFactory.createConnection();
        sessionContextPool = new SessionContextPool(connection,destination);
        // The consumer's session is taken from the pool and kept for as long as the listener
        // lives.
        session = ((SessionContext)sessionContextPool.take()).getSession();
        consumer = session.createConsumer(destination, "SOAPJMS_targetService='" +
            targetService + "'");
        // The listener is registered before start, so JMS begins delivering messages only once a
        // handler exists.
        consumer.setMessageListener(this);
        connection.start();
    }

    /**
     * event handler of a request message
     */
    public void onMessage(Message message) {
        try {
            // A message that is not a BytesMessage fails the cast, and any error is rethrown as a
            // WebServiceException.
            delegate.doProcess(adapter, (BytesMessage) message);
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    public void destroy() throws JMSException {
        // Closes the consumer first, then the session, then the connection, the reverse of the
        // order they were created in.
        consumer.close();
        session.close();
        connection.close();
        logger.finest("WSJMSListener#destroy : a connection is closed.");
    }

    public SessionContextPool getSessionContextPool() {
        return sessionContextPool;
    }
}
