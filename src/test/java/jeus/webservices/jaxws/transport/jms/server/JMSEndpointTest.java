/*
 * Drives the JMS server endpoint with raw JMS, with no JAX-WS client: a hand-built SOAP request
 * goes to the requests queue and the answer is read from a temporary queue. It checks that the
 * reply is correlated to the request, has status 200 and contains the greeting. It then checks
 * that once the engine stops, a new request gets no reply.
 */
package jeus.webservices.jaxws.transport.jms.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.naming.InitialContext;

import example.web.JmsHello;
import example.web.JmsHelloService;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.jaxws.transport.http.servlet.Broker;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;
import jeus.webservices.jaxws.transport.jms.JMSConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JMSEndpointTest {

    @TempDir
    Path module;

    /**
     * Builds a SOAP 1.1 sayHello request as bytes; SOAPJMS_targetService selects the endpoint at
     * /app/JmsHelloService and JMSReplyTo names the queue for the answer.
     */
    private static BytesMessage request(Session session, TemporaryQueue replyTo) throws Exception {
        BytesMessage request = session.createBytesMessage();
        request.setStringProperty("SOAPJMS_targetService", "/app/JmsHelloService");
        request.setStringProperty("Content-Type", "text/xml; charset=utf-8");
        request.setStringProperty("SOAPAction", "\"\"");
        request.setJMSReplyTo(replyTo);
        request.writeBytes(("<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'><S:Body>"
                + "<ns:sayHello xmlns:ns='http://example/web'><arg0>jms</arg0></ns:sayHello>"
                + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8));
        return request;
    }

    @Test
    void requestFromTheQueueIsAnsweredToItsReplyDestination() throws Exception {
        Broker broker = new Broker();
        Connection connection = broker.connectionFactory.createConnection();
        try {
            // Started before receiving, because a JMS connection delivers no messages to consumers
            // until start is called.
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            TemporaryQueue replies = session.createTemporaryQueue();
            MessageConsumer replyConsumer = session.createConsumer(replies);
            javax.jms.Destination requests = (javax.jms.Destination) new InitialContext().lookup(Broker.REQUESTS);

            // Deployed after the reply consumer exists, so the reply cannot arrive before anyone
            // listens on the temporary queue.
            WebEngine engine = WebModuleDeployer.deployScanned(module, JmsHello.class, JmsHelloService.class);
            BytesMessage request = request(session, replies);
            session.createProducer(requests).send(request);
            Message reply = replyConsumer.receive(20000);
            // send assigns the request its message id, and the endpoint must copy it into the
            // reply's correlation id.
            assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
            assertEquals(200, reply.getIntProperty(JMSConstants.RESPONSE_STATUS_PROPERTY));
            // The body length comes back as a long and is narrowed to int for the buffer;
            // readBytes then fills that buffer.
            byte[] body = new byte[(int) ((BytesMessage) reply).getBodyLength()];
            ((BytesMessage) reply).readBytes(body);
            assertTrue(new String(body, StandardCharsets.UTF_8).contains("<return>Hello jms</return>"));

            engine.stop();
            session.createProducer(requests).send(request(session, replies));
            // After stop, a fresh request must get no reply within 1.5 seconds.
            assertNull(replyConsumer.receive(1500), "the undeployed endpoint no longer consumes");
        } finally {
            connection.close();
            broker.stop();
        }
    }
}
