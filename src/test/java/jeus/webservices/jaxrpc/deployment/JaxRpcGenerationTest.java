/*
 * Checks the JAX-RPC deployment tools that generate server ties and client stubs, using
 * descriptors copied from src/test/resources/rpc into a fresh temp directory for each test. The
 * tie tests run EJBEndpointPreDeployProcessor over an exploded EJB module, calling loadDescriptors
 * before generateService, and check the compiled Quote_Tie and whether it is recorded in the JEUS
 * descriptor. The client tests run CompileTool against a deployed endpoint, and
 * ClientStubGenerator over an application's service-refs. They check the generated service class,
 * its WSDL location, and the endpoint addresses resolved from port-component links.
 */
package jeus.webservices.jaxrpc.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

import example.rpc.Quote;
import example.rpc.QuoteEndpoint;
import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.J2EEModule;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.jaxrpc.client.BasicService;
import jeus.webservices.jaxrpc.server.TieBase;
import jeus.webservices.jaxrpc.tools.wscompile.CompileTool;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JaxRpcGenerationTest {

    /**
     * A new directory is injected for each test. The last test reassigns this field so that copy
     * writes into the client module instead.
     */
    @TempDir
    Path module;

    /**
     * Copies one test resource into the module at the given relative path, creating parent
     * directories first. Files.copy refuses a target that already exists, so each path is filled
     * only once.
     */
    private void copy(String resource, String entry) throws Exception {
        Path target = module.resolve(entry);
        Files.createDirectories(target.getParent());
        Files.copy(Paths.get("src/test/resources/rpc", resource), target);
    }

    /** An exploded EJB module with the JAX-RPC descriptors of the quote port. */
    private J2EEModule ejbModule(boolean withJeusDD) throws Exception {
        copy("webservices.xml", "META-INF/webservices.xml");
        copy("Quote.wsdl", "META-INF/wsdl/Quote.wsdl");
        copy("quote-mapping.xml", "META-INF/quote-mapping.xml");
        // The JEUS descriptor is optional. Whether it is present decides if the generated tie
        // class gets recorded.
        if (withJeusDD) {
            copy("jeus-webservices-dd.xml", "META-INF/jeus-webservices-dd.xml");
        }
        return new J2EEModule(new FileArchive(module.toFile()));
    }

    @Test
    void tieIsGeneratedCompiledAndRecorded() throws Exception {
        PreDeployProcessor processor = new EJBEndpointPreDeployProcessor(ejbModule(true));
        // Descriptors must load before generateService. A module with no webservices.xml makes
        // loadDescriptors return false, as the next test shows.
        assertTrue(processor.loadDescriptors());
        assertTrue(processor.generateService(getClass().getClassLoader(), false));

        String dd = new String(Files.readAllBytes(module.resolve("META-INF/jeus-webservices-dd.xml")), StandardCharsets.UTF_8);
        // The descriptor text is passed as the failure message, so a failing run shows what was
        // actually written.
        assertTrue(dd.contains("<tie-class>example.rpc.Quote_Tie</tie-class>"), dd);
        // The tie class is compiled into the module root by its package path, so a loader on the
        // module directory can find it. try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, getClass().getClassLoader())) {
            Class<?> tie = loader.loadClass("example.rpc.Quote_Tie");
            assertTrue(TieBase.class.isAssignableFrom(tie));
        }
    }

    @Test
    void withoutJeusDescriptorNothingIsRecorded() throws Exception {
        PreDeployProcessor processor = new EJBEndpointPreDeployProcessor(ejbModule(false));
        assertTrue(processor.loadDescriptors());
        assertTrue(processor.generateService(getClass().getClassLoader(), false));
        // The tie is still generated and compiled without a JEUS descriptor, and no descriptor is
        // created to record it.
        assertTrue(new File(module.toFile(), "example/rpc/Quote_Tie.class").isFile());
        assertFalse(new File(module.toFile(), "META-INF/jeus-webservices-dd.xml").exists());
        assertFalse(new EJBEndpointPreDeployProcessor(new J2EEModule(new FileArchive(Files.createTempDirectory("empty").toFile())))
                .loadDescriptors());
    }

    @Test
    void generatedServiceCallsTheEndpointWithItsStubProperties() throws Exception {
        // The endpoint is deployed under module/web so that the generated client can call it. The
        // finally block stops the engine.
        WebEngine engine = WebModuleDeployer.deployScanned(module.resolve("web"), QuoteEndpoint.class);
        try {
            copy("quote-mapping.xml", "client/quote-mapping.xml");
            Path wsdl = module.resolve("client/Quote.wsdl");
            // The resource WSDL names a fixed address. Replacing it with the engine's base URL
            // makes the generated client reach the live endpoint.
            Files.write(wsdl, new String(Files.readAllBytes(Paths.get("src/test/resources/rpc/Quote.wsdl")), StandardCharsets.UTF_8)
                    .replace("http://127.0.0.1:8088/app/QuoteService", WebModuleDeployer.base(engine) + "/QuoteService")
                    .getBytes(StandardCharsets.UTF_8));
            Path classes = Files.createDirectories(module.resolve("client/classes"));
            // The WSDL and mapping locations are set on the tool, and doCompile makes it compile
            // the generated sources into the classes directory.
            CompileTool tool = new CompileTool(System.out, "ClientGenerator");
            tool.setWsdlLocation(wsdl.toString());
            tool.setJaxrpcMappingLocation(module.resolve("client/quote-mapping.xml").toString());
            tool.setDoCompile(true);
            assertTrue(tool.run(new String[] { "-d", classes.toString(), "-gen:client", "-classpath",
                    System.getProperty("java.class.path"), "-f:donotoverride", module.resolve("client/quote-mapping.xml").toString() }));
            // The tool reports which implementation class it generated for each service QName. For
            // QuoteService that class is QuoteService_Client_Impl.
            assertEquals("example.rpc.QuoteService_Client_Impl", tool.getServiceImplClassMap().get(new QName("http://example/rpc", "QuoteService")));

            try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL() }, getClass().getClassLoader())) {
                BasicService service = (BasicService) loader.loadClass("example.rpc.QuoteService_Client_Impl").getConstructor().newInstance();
                // The generated service keeps the local WSDL file it was built from as its
                // document location.
                assertEquals(wsdl.toUri().toURL(), service.getWSDLDocumentLocation());
                jeus.webservices.descriptor.jeusdd.client.PortInfo portInfo = new jeus.webservices.descriptor.jeusdd.client.PortInfo();
                portInfo.setWsdlPort(new QName("http://example/rpc", "QuotePort"));
                portInfo.getStubProperties().add(new jeus.webservices.descriptor.jeusdd.client.NameValue("javax.xml.rpc.session.maintain", "true"));
                // Stub properties come only from the port info list set here, and the port
                // obtained next must carry them.
                service.setPortInfoList(java.util.Collections.singletonList(portInfo));
                Quote port = (Quote) service.getPort(Quote.class);
                assertEquals(Boolean.TRUE, ((Stub) port)._getProperty("javax.xml.rpc.session.maintain"));
                assertEquals("GEN=42", port.getQuote("GEN"));
            }
        } finally {
            engine.stop();
        }
    }

    @Test
    void clientStubsForServiceRefsWithPortComponentLinks() throws Exception {
        // Builds an exploded application of three modules. quote-ejb.jar has context path quoteCtx
        // and endpoint URL /Quote. quote.war serves the same port through a servlet. client.jar
        // holds the service-refs to resolve.
        Path app = module.resolve("app");
        Path ejb = app.resolve("quote-ejb.jar");
        Files.createDirectories(ejb.resolve("META-INF"));
        Files.copy(Paths.get("src/test/resources/rpc/webservices.xml"), ejb.resolve("META-INF/webservices.xml"));
        Files.write(ejb.resolve("META-INF/jeus-webservices-dd.xml"), ("<jeus-webservices-dd><ejb-context-path>quoteCtx</ejb-context-path>"
                + "<service><webservice-description-name>QuoteWS</webservice-description-name><port>"
                + "<port-component-name>QuoteComponent</port-component-name><ejb-endpoint-url>/Quote</ejb-endpoint-url>"
                + "</port></service></jeus-webservices-dd>").getBytes(StandardCharsets.UTF_8));
        // a servlet endpoint in the first of two web modules with context roots
        Path web = app.resolve("quote.war");
        Files.createDirectories(web.resolve("WEB-INF"));
        // The web copy of webservices.xml replaces the ejb-link with a servlet-link, so the port
        // is served by QuoteServlet.
        Files.write(web.resolve("WEB-INF/webservices.xml"), new String(Files.readAllBytes(Paths.get("src/test/resources/rpc/webservices.xml")),
                StandardCharsets.UTF_8).replace("<ejb-link>QuoteBean</ejb-link>", "<servlet-link>QuoteServlet</servlet-link>").getBytes(StandardCharsets.UTF_8));
        // The servlet is mapped to /QuoteService. That url-pattern becomes the tail of the
        // resolved web address.
        Files.write(web.resolve("WEB-INF/web.xml"), String.format(WebModuleDeployer.WEB_APP_25, "", "<servlet><servlet-name>QuoteServlet</servlet-name>"
                + "<servlet-class>example.rpc.QuoteServant</servlet-class></servlet><servlet-mapping><servlet-name>QuoteServlet</servlet-name>"
                + "<url-pattern>/QuoteService</url-pattern></servlet-mapping>").getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(app.resolve("META-INF"));
        // application.xml gives quote.war the context root quoteWeb and adds a second web module,
        // other.war.
        Files.write(app.resolve("META-INF/application.xml"), ("<application xmlns='http://java.sun.com/xml/ns/javaee'>"
                + "<module><web><web-uri>quote.war</web-uri><context-root>quoteWeb</context-root></web></module>"
                + "<module><web><web-uri>other.war</web-uri><context-root>other</context-root></web></module></application>")
                .getBytes(StandardCharsets.UTF_8));
        // From here on, copy writes into client.jar inside the application.
        module = app.resolve("client.jar");
        copy("Quote.wsdl", "META-INF/wsdl/Quote.wsdl");
        // A second copy sits in a directory whose name contains a space. It is used as the
        // wsdl-override and must become the generated service's WSDL location.
        copy("Quote.wsdl", "META-INF/wsdl override/Quote.wsdl");
        copy("quote-mapping.xml", "META-INF/quote-mapping.xml");
        jeus.management.j2ee.J2EEApplication application = new jeus.management.j2ee.J2EEApplication(new FileArchive(app.toFile()));
        application.addModule(new jeus.management.j2ee.EJBModule(new FileArchive(ejb.toFile())));
        application.addModule(new jeus.management.j2ee.WebModule(new FileArchive(web.toFile())));
        J2EEModule client = new J2EEModule(new FileArchive(module.toFile()));
        // The generator reads the application and the client module from the current deployment
        // context. The finally block clears it so later tests do not see it.
        jeus.management.j2ee.DeploymentContext.setCurrentContext(new jeus.management.j2ee.DeploymentContext(application, client, null));
        try {
            jeus.xml.binding.jeusDD.JeusClientDdType clientDD = new jeus.xml.binding.jeusDD.JeusClientDdType();
            clientDD.setServiceRef(new jeus.xml.binding.jeusDD.JeusWebservicesClientDdType());
            java.util.List<jeus.xml.binding.webservicesHelper.ServiceRefPair> pairs = new java.util.ArrayList<>();
            // There are three links: the EJB component, an EJB component that does not exist, and
            // the same component name in the war. Pair indexes 0, 1 and 2 match the assertions
            // below.
            for (String link : new String[] { "quote-ejb.jar#QuoteComponent", "quote-ejb.jar#Nowhere", "quote.war#QuoteComponent" }) {
                jeus.xml.binding.jeusDD.ServiceClientType serviceClient = jeus.webservices.jaxrpc.security.JaxRpcSecurityTest.read(
                        "<service-client><wsdl-override>" + module.resolve("META-INF/wsdl override/Quote.wsdl").toUri() + "</wsdl-override>"
                        + "<port-info><service-endpoint-interface>example.rpc.Quote</service-endpoint-interface>"
                        + "</port-info></service-client>", jeus.xml.binding.jeusDD.ServiceClientType.class);
                clientDD.getServiceRef().getServiceClient().add(serviceClient);
                pairs.add(new jeus.xml.binding.webservicesHelper.ServiceRefPair(jeus.webservices.ws4ee12.ServiceRefClientTest.read(
                        "jeus.xml.binding.j2ee", "<service-ref xmlns='http://java.sun.com/xml/ns/javaee' xmlns:q='http://example/rpc'>"
                        + "<service-ref-name>service/quote</service-ref-name><service-interface>javax.xml.rpc.Service</service-interface>"
                        + "<wsdl-file>META-INF/wsdl/Quote.wsdl</wsdl-file><jaxrpc-mapping-file>META-INF/quote-mapping.xml</jaxrpc-mapping-file>"
                        + "<service-qname>q:QuoteService</service-qname><port-component-ref><service-endpoint-interface>example.rpc.Quote"
                        + "</service-endpoint-interface><port-component-link>" + link + "</port-component-link></port-component-ref>"
                        + "</service-ref>", jeus.xml.binding.j2ee.ServiceRefType.class), serviceClient));
            }
            // APP_CLIENT generation writes the stubs and the resolved addresses into the client
            // module and returns true on success.
            assertTrue(ClientStubGenerator.generate(client, pairs, jeus.webservices.jaxrpc.ClientType.APP_CLIENT, false, clientDD));

            assertEquals("example.rpc.QuoteService_Client_Impl", pairs.get(0).getServiceImplClass());
            try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, getClass().getClassLoader())) {
                assertEquals(module.resolve("META-INF/wsdl override/Quote.wsdl").toUri().toURL(), ((BasicService) loader
                        .loadClass("example.rpc.QuoteService_Client_Impl").getConstructor().newInstance()).getWSDLDocumentLocation());
            }
            jeus.xml.binding.jeusDD.NameValueType address = pairs.get(0).getPortInfoList().get(0).getStubProperty().get(0);
            assertEquals("http://localhost:8088/quoteCtx/Quote", address.getValue());
            assertTrue(pairs.get(1).getPortInfoList().get(0).getStubProperty().isEmpty(), "an unknown link is left unresolved");
            // The war link resolves to the web module's context root quoteWeb followed by the
            // servlet's url-pattern /QuoteService.
            assertEquals("http://localhost:8088/quoteWeb/QuoteService", pairs.get(2).getPortInfoList().get(0).getStubProperty().get(0).getValue());
            // The resolved address is also written into the client module's jeus-client-dd.xml.
            assertTrue(new String(Files.readAllBytes(module.resolve("META-INF/jeus-client-dd.xml")), StandardCharsets.UTF_8)
                    .contains("http://localhost:8088/quoteCtx/Quote"));
        } finally {
            jeus.management.j2ee.DeploymentContext.setCurrentContext(null);
        }
    }
}
