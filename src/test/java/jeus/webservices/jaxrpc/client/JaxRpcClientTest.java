/*
 * Deploys the quote endpoint once for the whole class and calls it through the JAX-RPC client
 * stack in three ways. The first uses ServiceFactory, with DII calls and a dynamic proxy, both
 * with and without WSDL. The second uses a wscompile-generated stub whose transport is switched
 * from HTTP to dispatch. The third looks up a service-ref through JNDI. The static engine, WSDL
 * URL and temp work directory are set in deploy, shared by every test, and the engine is stopped
 * after all of them. Each call returns its symbol followed by =42.
 */
package jeus.webservices.jaxrpc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.XMLType;

import com.sun.xml.rpc.client.StubBase;
import com.sun.xml.rpc.tools.wscompile.CompileTool;

import example.rpc.Quote;
import example.rpc.QuoteEndpoint;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.NameValue;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.naming.ServiceReference;
import jeus.webservices.jaxrpc.client.dii.ConfiguredService;
import jeus.webservices.jaxrpc.client.dispatch.DispatchClientTransport;
import jeus.webservices.jaxrpc.client.http.HttpClientTransportFactory;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JaxRpcClientTest {

    static final String NS = "http://example/rpc";
    static final QName SERVICE = new QName(NS, "QuoteService");
    static final QName PORT = new QName(NS, "QuotePort");

    static WebEngine engine;
    static URL wsdl;
    static Path work;

    @BeforeAll
    static void deploy() throws Exception {
        // ServiceFactory.newInstance reads this property to choose its implementation, so it must
        // be set before any test creates a factory.
        System.setProperty("javax.xml.rpc.ServiceFactory", ServiceFactoryImpl.class.getName());
        work = Files.createTempDirectory("jaxrpc-client");
        engine = WebModuleDeployer.deployScanned(work.resolve("module"), QuoteEndpoint.class);
        // The WSDL is served by the live engine, so wscompile, the services and the proxies all
        // read it from the deployed endpoint.
        wsdl = new URL(WebModuleDeployer.base(engine) + "/QuoteService?wsdl");
    }

    @AfterAll
    static void undeploy() throws Exception {
        engine.stop();
    }

    /** Runs the JAX-RPC RI's wscompile on the endpoint's WSDL and loads the generated classes. */
    static ClassLoader generateClient(Path out, String packageName) throws Exception {
        // The config points wscompile at the live WSDL URL and sets the package of the generated
        // classes. The tool is run with the test's class path so the generated sources can
        // compile.
        Files.createDirectories(out);
        Path config = out.resolve("config.xml");
        Files.write(config, ("<configuration xmlns='http://java.sun.com/xml/ns/jax-rpc/ri/config'><wsdl location='"
                + wsdl + "' packageName='" + packageName + "'/></configuration>").getBytes(StandardCharsets.UTF_8));
        assertTrue(new CompileTool(System.out, "wscompile").run(new String[] { "-gen:client", "-d", out.toString(),
                "-classpath", System.getProperty("java.class.path"), config.toString() }));
        // The generated classes load through a child of the test loader. Types they share with the
        // test, such as StubBase, therefore resolve to the same classes, which the casts below
        // need.
        return new URLClassLoader(new URL[] { out.toUri().toURL() }, JaxRpcClientTest.class.getClassLoader());
    }

    @Test
    void serviceFactoryGivesDiiCallsAndProxies() throws Exception {
        ServiceFactory factory = ServiceFactory.newInstance();
        Service withWsdl = factory.createService(wsdl, SERVICE);
        // With a WSDL the factory gives a ConfiguredService, which can build a call from only the
        // port and the operation name.
        assertTrue(withWsdl instanceof ConfiguredService);
        Call call = withWsdl.createCall(PORT, "getQuote");
        assertEquals("IBM=42", call.invoke(new Object[] { "IBM" }));
        assertEquals("ORCL=42", ((Quote) withWsdl.getPort(Quote.class)).getQuote("ORCL"));

        Service withoutWsdl = factory.createService(SERVICE);
        assertTrue(withoutWsdl instanceof BasicService);
        Call bare = withoutWsdl.createCall();
        // Without a WSDL nothing describes the endpoint. The address, operation name, parameter
        // and return type must all be set on the Call by hand before invoke.
        bare.setTargetEndpointAddress(WebModuleDeployer.base(engine) + "/QuoteService");
        bare.setOperationName(new QName(NS, "getQuote"));
        bare.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, "");
        bare.addParameter("symbol", XMLType.XSD_STRING, ParameterMode.IN);
        bare.setReturnType(XMLType.XSD_STRING);
        assertEquals("SUN=42", bare.invoke(new Object[] { "SUN" }));
    }

    @Test
    void generatedStubOverHttpAndDispatchTransports() throws Exception {
        ClassLoader generated = generateClient(work.resolve("stubs"), "example.rpc.client");
        // The generated classes exist only in the new loader, so the service, its port getter and
        // getQuote are all reached by reflection.
        Object service = generated.loadClass("example.rpc.client.QuoteService_Impl").getConstructor().newInstance();
        Object stub = service.getClass().getMethod("getQuotePort").invoke(service);
        java.lang.reflect.Method getQuote = stub.getClass().getMethod("getQuote", String.class);

        ((StubBase) stub)._setTransportFactory(new HttpClientTransportFactory());
        // This call goes out through the HTTP transport factory set on the stub just above.
        assertEquals("HTTP=42", getQuote.invoke(stub, "HTTP"));

        ((StubBase) stub)._setTransportFactory(() -> new DispatchClientTransport(wsdl, SERVICE, PORT));
        // The lambda builds a new DispatchClientTransport each time the stub asks the factory for
        // a transport. The same stub then goes through the dispatch path for the same service and
        // port.
        assertEquals("DISPATCH=42", getQuote.invoke(stub, "DISPATCH"));
    }

    /**
     * Rebinds the name on each call, so every lookup sees only the newest ServiceReference. The
     * lookup runs with the web module's context loader, and the caller's loader is restored in
     * finally. The relative WSDL and mapping paths are set on the ServiceRef. The test below
     * copies the WSDL to that path inside the deployed module before the first lookup.
     */
    private static Object lookup(ServiceClient client, QName serviceQName) throws Exception {
        ServiceRef serviceRef = new ServiceRef();
        serviceRef.setServiceInterface("javax.xml.rpc.Service");
        serviceRef.setWsdlFile("WEB-INF/wsdl/Quote.wsdl");
        serviceRef.setJaxrpcMappingFile("WEB-INF/quote-mapping.xml");
        serviceRef.setServiceQName(serviceQName);
        new InitialContext().rebind("java:comp/env/service/quote", new ServiceReference(serviceRef, client));
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        thread.setContextClassLoader(engine.getContext().getContextLoader());
        try {
            return new InitialContext().lookup("java:comp/env/service/quote");
        } finally {
            thread.setContextClassLoader(original);
        }
    }

    @Test
    void serviceRefLookupGivesAConfiguredService() throws Exception {
        try (java.io.InputStream in = wsdl.openStream()) {
            Path file = work.resolve("module/WEB-INF/wsdl/Quote.wsdl");
            Files.createDirectories(file.getParent());
            Files.copy(in, file);
        }
        PortInfo portInfo = new PortInfo();
        portInfo.setWsdlPort(PORT);
        portInfo.setServiceEndpointInterface(Quote.class.getName());
        // The stub property is given as the string true and is read back from the port as
        // Boolean.TRUE.
        portInfo.getStubProperties().add(new NameValue("javax.xml.rpc.session.maintain", "true"));
        ServiceClient client = new ServiceClient();
        client.getPortInfoList().add(portInfo);

        Service service = (Service) lookup(client, SERVICE);
        assertTrue(service instanceof ConfiguredService);
        Quote port = (Quote) service.getPort(Quote.class);
        assertEquals(Boolean.TRUE, ((javax.xml.rpc.Stub) port)._getProperty("javax.xml.rpc.session.maintain"));
        assertEquals("REF=42", port.getQuote("REF"));

        // neither a client DD nor a service-qname: the WSDL's service
        assertEquals(SERVICE, ((Service) lookup(null, null)).getServiceName());

        // The client descriptor comes from the security test's helper. The service built from it
        // must put WSS4JHandler first in the port's handler chain, configured to send a
        // UsernameToken.
        BasicService secured = (BasicService) lookup(jeus.webservices.jaxrpc.security.JaxRpcSecurityTest.securedClient(example.rpc.Passwords.class), SERVICE);
        javax.xml.rpc.handler.HandlerInfo handler = (javax.xml.rpc.handler.HandlerInfo)
                secured._getHandlerRegistry().getHandlerChain(PORT).get(0);
        assertEquals(jeus.webservices.jaxrpc.security.WSS4JHandler.class, handler.getHandlerClass());
        assertEquals("UsernameToken", handler.getHandlerConfig().get("send.action"));
    }
}
