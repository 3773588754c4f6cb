/*
 * Starts the embedded broker and a scanned JmsHelloService module. It then points a JAX-WS proxy
 * at a jms:jndi address, so both a request-response call and a one-way call travel over the
 * requests queue. Since a one-way call returns nothing, its effect is read from
 * JmsHelloService.notes, waiting up to 20 seconds.
 */
package jeus.webservices.jaxws.transport.jms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

import example.web.JmsHello;
import example.web.JmsHelloService;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.jaxws.transport.http.servlet.Broker;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JMSClientTest {

    @TempDir
    Path module;

    @Test
    void callsAndOneWayCallsGoOverTheQueue() throws Exception {
        Broker broker = new Broker();
        WebEngine engine = WebModuleDeployer.deployScanned(module, JmsHello.class, JmsHelloService.class);
        try {
            URL wsdl = new URL(WebModuleDeployer.base(engine) + "/JmsHelloService?wsdl");
            JmsHello port = Service.create(wsdl, new QName("http://example/web", "JmsHelloService"))
                    .getPort(new QName("http://example/web", "HelloPort"), JmsHello.class);
            ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                    "jms:jndi:" + Broker.REQUESTS + "?jndiConnectionFactoryName=" + Broker.CONNECTION_FACTORY
                    + "&targetService=/app/JmsHelloService");

            assertEquals("Hello queue", port.sayHello("queue"));
            port.record("one way");
            assertEquals("one way", JmsHelloService.notes.poll(20, TimeUnit.SECONDS));
        } finally {
            engine.stop();
            broker.stop();
        }
    }
}
