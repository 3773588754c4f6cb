/*
 * Runs one JMS web-service request on a worker thread. The endpoint adapter first processes the
 * connection, which wraps the incoming BytesMessage. A reply message is then built from the
 * connection's status, response headers and buffered output, and sent to the request's reply-to
 * destination. A SessionContext is borrowed from the shared pool only while building and sending
 * the reply, and is returned in a finally block. Failures in either step are logged as warnings
 * and are not propagated.
 */
package jeus.webservices.jaxws.transport.jms.server;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import javax.jms.BytesMessage;
import javax.jms.MessageProducer;

import com.sun.xml.ws.transport.http.WSHTTPConnection;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.jms.JMSConstants;
import jeus.webservices.jaxws.transport.jms.SessionContext;
import jeus.webservices.jaxws.transport.jms.SessionContextPool;

public class JMSWSTask implements Runnable {
    public static final String className = JMSWSTask.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    private EndpointAdapter endpointAdapter;
    private WSJMSConnectionImpl connection;
    private SessionContextPool sessionContextPool;

    public JMSWSTask(EndpointAdapter endpointAdapter, WSJMSConnectionImpl connection, SessionContextPool sessionContextPool) {
        this.endpointAdapter = endpointAdapter;
        this.connection = connection;
        this.sessionContextPool = sessionContextPool;
    }

    public void run() {
        // reply() runs only if handle completes without throwing, so a failed request gets no
        // response message. The full stack trace is logged only when FINEST is enabled.
        try {
            endpointAdapter.handle(connection);
            reply();
        } catch ( Exception ex ) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.warning("JMSWSTask#run : " + ex.getClass().getName() + ": " + ex.getMessage(), ex);
            } else {
                logger.warning("JMSWSTask#run : " + ex.getClass().getName() + ": " + ex.getMessage());
            }
        }
    }

    private void reply() {
        // 202 (Accepted): one-way request, no reply is sent
        if ( connection.getStatus() == WSHTTPConnection.ONEWAY ) {
            return;
        }

        int status = connection.getStatus();

        BytesMessage request = connection.getRequestMessage();
        // The context is taken before the try block so that the finally block recycles the same
        // context, whether building or sending succeeds or fails.
        SessionContext sessionContext = (SessionContext)sessionContextPool.take();
        try {
            BytesMessage response = sessionContext.getSession().createBytesMessage();
            // The correlation ID is set to the request's message ID so the requester can match
            // this reply to its request.
            response.setJMSCorrelationID(request.getJMSMessageID());
            response.setIntProperty(JMSConstants.RESPONSE_STATUS_PROPERTY,status);
            connection.populateResponseHeaders(response);
            // The cast holds because the connection's getOutput returns a lazily created
            // ByteArrayOutputStream. If nothing was written, its size is 0 and the reply carries
            // only properties.
            ByteArrayOutputStream os = (ByteArrayOutputStream)connection.getOutput();
            if ( os.size() > 0 ) {
                response.writeBytes(os.toByteArray());
            }
            // An unbound producer takes its destination on each send, here the request's
            // JMSReplyTo.
            MessageProducer producer = sessionContext.getUnboundProducer();
            producer.send(request.getJMSReplyTo(),response);
        } catch ( Exception ex ) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.warning("JMSWSTask#reply : " + ex.getClass().getName() + ": " + ex.getMessage(), ex);
            } else {
                logger.warning("JMSWSTask#reply : " + ex.getClass().getName() + ": " + ex.getMessage());
            }
        } finally {
            sessionContextPool.recycle(sessionContext);
        }
    }
}
