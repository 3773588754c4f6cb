package jeus.webservices.jaxrpc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.XMLType;

import com.sun.xml.rpc.client.StubBase;
import com.sun.xml.rpc.tools.wscompile.CompileTool;

import example.rpc.Quote;
import example.rpc.QuoteService;
import jeus.servlet.engine.WebEngine;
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
        System.setProperty("javax.xml.rpc.ServiceFactory", ServiceFactoryImpl.class.getName());
        work = Files.createTempDirectory("jaxrpc-client");
        engine = WebModuleDeployer.deployScanned(work.resolve("module"), QuoteService.class);
        wsdl = new URL(WebModuleDeployer.base(engine) + "/QuoteService?wsdl");
    }

    @AfterAll
    static void undeploy() throws Exception {
        engine.stop();
    }

    /** Runs the JAX-RPC RI's wscompile on the endpoint's WSDL and loads the generated classes. */
    static ClassLoader generateClient(Path out, String packageName) throws Exception {
        Files.createDirectories(out);
        Path config = out.resolve("config.xml");
        Files.write(config, ("<configuration xmlns='http://java.sun.com/xml/ns/jax-rpc/ri/config'><wsdl location='"
                + wsdl + "' packageName='" + packageName + "'/></configuration>").getBytes(StandardCharsets.UTF_8));
        assertTrue(new CompileTool(System.out, "wscompile").run(new String[] { "-gen:client", "-d", out.toString(),
                "-classpath", System.getProperty("java.class.path"), config.toString() }));
        return new URLClassLoader(new URL[] { out.toUri().toURL() }, JaxRpcClientTest.class.getClassLoader());
    }

    @Test
    void serviceFactoryGivesDiiCallsAndProxies() throws Exception {
        ServiceFactory factory = ServiceFactory.newInstance();
        Service withWsdl = factory.createService(wsdl, SERVICE);
        assertTrue(withWsdl instanceof ConfiguredService);
        Call call = withWsdl.createCall(PORT, "getQuote");
        assertEquals("IBM=42", call.invoke(new Object[] { "IBM" }));
        assertEquals("ORCL=42", ((Quote) withWsdl.getPort(Quote.class)).getQuote("ORCL"));

        Service withoutWsdl = factory.createService(SERVICE);
        assertTrue(withoutWsdl instanceof BasicService);
        Call bare = withoutWsdl.createCall();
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
        Object service = generated.loadClass("example.rpc.client.QuoteService_Impl").getConstructor().newInstance();
        Object stub = service.getClass().getMethod("getQuotePort").invoke(service);
        java.lang.reflect.Method getQuote = stub.getClass().getMethod("getQuote", String.class);

        ((StubBase) stub)._setTransportFactory(new HttpClientTransportFactory());
        assertEquals("HTTP=42", getQuote.invoke(stub, "HTTP"));

        ((StubBase) stub)._setTransportFactory(() -> new DispatchClientTransport(wsdl, SERVICE, PORT));
        assertEquals("DISPATCH=42", getQuote.invoke(stub, "DISPATCH"));
    }
}
