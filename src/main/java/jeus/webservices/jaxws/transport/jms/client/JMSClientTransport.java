/*
 * Sends one encoded request as a JMS BytesMessage to the destination in the request's endpoint
 * address. When a reply is expected, it blocks on a temporary queue for the answer. Connections
 * come from the shared ConnectionContextCache keyed by the parsed JMSURI, and sessions are
 * borrowed from that connection's SessionContextPool and recycled in finally blocks. send stores
 * the reply's status and, for non-one-way replies, its headers in instance fields. getStatus,
 * isOneWay, getHeaders and getContentType are therefore meaningful only after send returns.
 */
package jeus.webservices.jaxws.transport.jms.client;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.client.ClientTransportException;
import com.sun.xml.ws.transport.http.WSHTTPConnection;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.xml.ws.WebServiceException;

import jeus.webservices.jaxws.transport.jms.ConnectionContext;
import jeus.webservices.jaxws.transport.jms.ConnectionContextCache;
import jeus.webservices.jaxws.transport.jms.JMSConstants;
import jeus.webservices.jaxws.transport.jms.JMSURI;
import jeus.webservices.jaxws.transport.jms.SessionContext;
import jeus.webservices.jaxws.transport.jms.SessionContextPool;

final class JMSClientTransport {
    /**
     * Default reply wait in milliseconds, used when the request carries no timeout property.
     */
    private static final long TIMEOUT_INTERVAL = 30 * 1000;
    private ConnectionContextCache connectionContextCache;
    private Packet request;
    private Map<String, String> requestHeaders;
    private Map<String, String> responseHeaders;
    /**
     * Stays 0 until a reply is received. isOneWay compares this value with the ONEWAY status code.
     */
    private int status;

    public JMSClientTransport(
            @NotNull Packet request,
            @NotNull Map<String, String> requestHeaders,
            @NotNull ConnectionContextCache connectionContextCache) {
        this.request = request;
        this.requestHeaders = requestHeaders;
        this.connectionContextCache = connectionContextCache;
    }

    protected byte[] send(byte[] sendPacket, boolean expectReply) {
        JMSURI jmsURI = new JMSURI(request.endpointAddress.getURI());
        // Writes into the caller's header map, so the target service is sent as a message property
        // with the other headers.
        requestHeaders.put("SOAPJMS_targetService", jmsURI.getTargetService());
        SessionContextPool sessionContextPool = null;
        SessionContext sessionContext = null;
        TemporaryQueue temporaryQueue = null;
        try {
            ConnectionContext connectionContext = connectionContextCache.getConnectionContext(jmsURI);
            Connection connection = connectionContext.getConnection();
            sessionContextPool = connectionContext.getSessionContextPool();
            sessionContext = (SessionContext) sessionContextPool.take();
            Session session = sessionContext.getSession();
            MessageProducer producer = sessionContext.getMessageProducer();
            // A JMS connection does not deliver messages to consumers until it is started.
            // Starting an already started connection has no effect.
            connection.start();
            BytesMessage message = session.createBytesMessage();
            if (expectReply) {
                // A per-call temporary queue keeps the reply from mixing with replies to other
                // calls; it is deleted in the finally block.
                temporaryQueue = session.createTemporaryQueue();
                message.setJMSReplyTo(temporaryQueue);
            }
            populateRequestHeaders(message);
            message.writeBytes(sendPacket);
            producer.send(message);
            // receive borrows a second session from the pool, so a request-reply call holds two
            // sessions at once.
            if (expectReply)
                return receive(sessionContextPool, message);
        } catch (Exception e) {
            // Every failure, including the WebServiceException thrown by receive on timeout,
            // reaches the caller wrapped in ClientTransportException.
            throw new ClientTransportException(e);
        } finally {
            if (temporaryQueue != null) {
                try {
                    // A failed delete is only printed, so cleanup errors never replace the call's
                    // result or exception.
                    temporaryQueue.delete();
                } catch (JMSException ex) {
                    ex.printStackTrace();
                }
            }
            if (sessionContextPool != null)
                sessionContextPool.recycle(sessionContext);
        }
        // Returned when no reply is expected, or when the reply is one-way.
        return new byte[0];
    }

    private byte[] receive(SessionContextPool sessionContextPool, BytesMessage sentMessage)
            throws Exception {
        SessionContext sessionContext = (SessionContext) sessionContextPool.take();
        MessageConsumer consumer = null;
        try {
            Session session = sessionContext.getSession();
            consumer = session.createConsumer(sentMessage.getJMSReplyTo());
            Integer reqTimeout = (Integer) request.invocationProperties.get("com.sun.xml.ws.request.timeout");
            // The request's own timeout, in milliseconds, overrides the default. For example, 5000
            // waits 5 seconds, and with no property the wait is 30000.
            long timeout = (reqTimeout != null) ? reqTimeout : TIMEOUT_INTERVAL;
            BytesMessage receivedMessage = (BytesMessage) consumer.receive(timeout);

            // receive(timeout) returns null when the wait runs out or the consumer is closed.
            if (receivedMessage == null)
                throw new WebServiceException(
                        "the timeout expires or this message consumer is "
                                + "concurrently closed");
            // The status is read before the body because a one-way status means there is no
            // payload to return.
            status = receivedMessage.getIntProperty(JMSConstants.RESPONSE_STATUS_PROPERTY);

            if (!isOneWay()) {
                populateResponseHeaders(receivedMessage);
                // The body length is narrowed to int to size a single array holding the whole
                // reply.
                byte[] buffer = new byte[(int) receivedMessage.getBodyLength()];
                receivedMessage.readBytes(buffer);
                return buffer;
            }
        } finally {
            try {
                if (consumer != null)
                    consumer.close();
            } catch (JMSException ex) {
                ex.printStackTrace();
            }

            sessionContextPool.recycle(sessionContext);
        }
        return new byte[0];
    }

    protected String getContentType() {
        return responseHeaders.get("Content-Type");
    }

    protected int getStatus() {
        return status;
    }

    protected boolean isOneWay() {
        return status == WSHTTPConnection.ONEWAY;
    }

    protected Map<String, String> getHeaders() {
        return responseHeaders;
    }

    private void populateRequestHeaders(Message message) throws JMSException {
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            message.setStringProperty(entry.getKey(), entry.getValue());
        }
    }

    private void populateResponseHeaders(Message message)
            throws JMSException {
        // The map is rebuilt for each reply and includes every message property, the status among
        // them, each stored as its toString form.
        responseHeaders = new HashMap<String, String>();
        Enumeration e = message.getPropertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            Object value = message.getObjectProperty(name);
            responseHeaders.put(name, value.toString());
        }
    }
}
