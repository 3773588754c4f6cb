package jeus.webservices.jaxws.transport.http.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

import example.web.ApplicationCounter;
import example.web.Counter;
import example.web.Hello;
import example.web.HelloService;
import example.web.RequestCounter;
import example.web.SessionCounter;
import example.web.SharedCounter;
import example.web.Slow;
import example.web.SlowService;
import jeus.servlet.engine.WebEngine;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WebEndpointTest {

    private static final String NS = "http://example/web";

    @TempDir
    Path module;

    public static String read(URL url) throws Exception {
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    void scannedEndpointAnswersAndPublishesItsWsdl() throws Exception {
        WebEngine engine = WebModuleDeployer.deployScanned(module, Hello.class, HelloService.class);
        try {
            URL wsdl = new URL(WebModuleDeployer.base(engine) + "/HelloService?wsdl");
            assertTrue(read(wsdl).contains("location=\"" + WebModuleDeployer.base(engine) + "/HelloService\""));
            Hello port = Service.create(wsdl, new QName(NS, "HelloService")).getPort(new QName(NS, "HelloPort"), Hello.class);
            assertEquals("Hello web", port.sayHello("web"));
        } finally {
            engine.stop();
        }
    }

    private static <T> T port(WebEngine engine, String service, String port, Class<T> type) throws Exception {
        URL wsdl = new URL(WebModuleDeployer.base(engine) + "/" + service + "?wsdl");
        return Service.create(wsdl, new QName(NS, service)).getPort(new QName(NS, port), type);
    }

    @Test
    void instanceScopes() throws Exception {
        WebEngine engine = WebModuleDeployer.deployScanned(module, Counter.class, RequestCounter.class, SessionCounter.class, ApplicationCounter.class);
        try {
            int before = RequestCounter.created.get();
            Counter request = port(engine, "RequestCounter", "CounterPort", Counter.class);
            assertNotEquals(request.instance(), request.instance());
            assertEquals(before + 2, RequestCounter.created.get());
            assertEquals(RequestCounter.created.get(), RequestCounter.destroyed.get());

            Counter session = port(engine, "SessionCounter", "CounterPort", Counter.class);
            ((BindingProvider) session).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
            Counter otherSession = port(engine, "SessionCounter", "CounterPort", Counter.class);
            ((BindingProvider) otherSession).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
            int first = session.instance();
            assertEquals(first, session.instance());
            assertNotEquals(first, otherSession.instance());

            Counter application = port(engine, "ApplicationCounter", "CounterPort", Counter.class);
            Counter otherApplication = port(engine, "ApplicationCounter", "CounterPort", Counter.class);
            assertEquals(application.instance(), otherApplication.instance());
            assertEquals(1, ApplicationCounter.created.get());
        } finally {
            engine.stop();
        }
        assertEquals(1, ApplicationCounter.destroyed.get());
    }

    @Test
    void concurrentFirstRequestsShareTheApplicationInstance() throws Exception {
        WebEngine engine = WebModuleDeployer.deployScanned(module, Counter.class, SharedCounter.class);
        ExecutorService clients = Executors.newFixedThreadPool(2);
        try {
            Callable<Integer> call = () -> port(engine, "SharedCounter", "CounterPort", Counter.class).instance();
            Future<Integer> first = clients.submit(call);
            assertEquals(clients.submit(call).get(), first.get());
            assertEquals(1, SharedCounter.created.get());
        } finally {
            clients.shutdownNow();
            engine.stop();
        }
    }

    @Test
    void asyncEndpointServesConcurrentCallsAndTimesOut() throws Exception {
        WebEngine engine = WebModuleDeployer.deployScanned(module, Slow.class, SlowService.class);
        ExecutorService clients = Executors.newFixedThreadPool(3);
        try {
            List<Future<String>> answers = new ArrayList<Future<String>>();
            for (int i = 0; i < 3; i++) {
                answers.add(clients.submit(() -> port(engine, "SlowService", "SlowPort", Slow.class).sleep(300)));
            }
            for (Future<String> answer : answers) {
                assertTrue(answer.get().startsWith("JAXWS-"), "served on the worker pool");
            }
            Slow slow = port(engine, "SlowService", "SlowPort", Slow.class);
            WebServiceException timeout = assertThrows(WebServiceException.class, () -> slow.sleep(4000));
            assertTrue(timeout.getMessage().contains("500"), timeout.getMessage());
        } finally {
            clients.shutdownNow();
            engine.stop();
        }
    }

    @Test
    void declaredServletWithPackagedWsdlAndFilePublish() throws Exception {
        Path published = module.resolve("published");
        WebModuleDeployer.write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "",
                "<servlet><servlet-name>hello</servlet-name><servlet-class>example.web.HelloService</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>"));
        WebModuleDeployer.classes(module, Hello.class, HelloService.class);
        WebModuleDeployer.write(module, "WEB-INF/wsdl/Hello.wsdl", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/test/resources/web/Hello.wsdl")), StandardCharsets.UTF_8));
        WebModuleDeployer.write(module, "WEB-INF/webservices.xml", "<webservices xmlns='http://java.sun.com/xml/ns/javaee' version='1.2'>"
                + "<webservice-description><webservice-description-name>HelloWS</webservice-description-name>"
                + "<wsdl-file>WEB-INF/wsdl/Hello.wsdl</wsdl-file><port-component>"
                + "<port-component-name>HelloComponent</port-component-name>"
                + "<wsdl-service xmlns:h='http://example/web'>h:HelloService</wsdl-service>"
                + "<wsdl-port xmlns:h='http://example/web'>h:HelloPort</wsdl-port>"
                + "<service-impl-bean><servlet-link>hello</servlet-link></service-impl-bean>"
                + "</port-component></webservice-description></webservices>");
        WebModuleDeployer.write(module, "WEB-INF/jeus-webservices-dd.xml", "<jeus-webservices-dd><service>"
                + "<webservice-description-name>HelloWS</webservice-description-name>"
                + "<port><port-component-name>HelloComponent</port-component-name></port>"
                + "<wsdl-publish><file-publish><publish-path>" + published.toUri() + "</publish-path>"
                + "<server-url>http://example.com:9000</server-url></file-publish></wsdl-publish>"
                + "</service></jeus-webservices-dd>");
        WebEngine engine = WebModuleDeployer.deploy(module);
        try {
            URL wsdl = new URL(WebModuleDeployer.base(engine) + "/hello?wsdl");
            assertTrue(read(wsdl).contains("packaged"));
            assertEquals("Hello dd", Service.create(wsdl, new QName(NS, "HelloService"))
                    .getPort(new QName(NS, "HelloPort"), Hello.class).sayHello("dd"));
            String publishedWsdl = new String(java.nio.file.Files.readAllBytes(published.resolve("Hello.wsdl")), StandardCharsets.UTF_8);
            assertTrue(publishedWsdl.contains("location=\"http://example.com:9000/app/hello\""), publishedWsdl);
        } finally {
            engine.stop();
        }
    }
}
