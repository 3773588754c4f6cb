/*
 * Tests the client side of service-ref deployment against an exploded module built in a JUnit
 * temporary directory. Helper methods write an application-client descriptor, a copy of the test
 * WSDL with its endpoint address rewritten, and a JAX-RPC mapping file, then wrap the directory as
 * a FileArchive. The tests derive a JEUS client descriptor from the standard descriptor and bind
 * the resulting service-ref pair into JNDI. They then call a quote endpoint running in an embedded
 * web engine and generate client stub classes into the module. Tests that bind refs change the
 * thread context class loader or the current deployment context, and restore them in finally
 * blocks.
 */
package jeus.webservices.deploy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;

import example.rpc.QuoteEndpoint;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.J2EEModule;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.deploy.service.IncompleteServiceRefRegistry;
import jeus.webservices.deploy.service.ServiceClientDDInitializer;
import jeus.webservices.deploy.service.ServiceDdInitializer;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServiceRefDeploymentTest {

    /**
     * One service-ref named service/quote with the generic JAX-RPC Service interface, the module's
     * WSDL and a single port-component-ref for example.rpc.Quote. It has no mapping file and no
     * port-component-link. The same fragment is placed in both the application-client and the
     * ejb-jar descriptors.
     */
    public static final String REF = "<service-ref><service-ref-name>service/quote</service-ref-name>"
            + "<service-interface>javax.xml.rpc.Service</service-interface><wsdl-file>META-INF/wsdl/Quote.wsdl</wsdl-file>"
            + "<port-component-ref><service-endpoint-interface>example.rpc.Quote</service-endpoint-interface>"
            + "</port-component-ref></service-ref>";

    /**
     * JUnit injects a fresh directory for each test method, so each test starts from an empty
     * module and the copies below, which fail on an existing target, do not collide.
     */
    @TempDir
    Path module;

    /**
     * Resolves the entry against the module root and creates missing parent directories first.
     * Files.write without options truncates an existing file, which lets a test overwrite a
     * descriptor that clientModule already wrote.
     */
    private void write(String entry, String text) throws Exception {
        Path file = module.resolve(entry);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the soap address in the copied WSDL changes, so generated clients and DII calls go to
     * whatever endpoint the test passes in. The mapping file is copied without REPLACE_EXISTING,
     * so this may run only once per module directory.
     */
    private FileArchive clientModule(String wsdlAddress) throws Exception {
        write("META-INF/application-client.xml", "<application-client xmlns='http://java.sun.com/xml/ns/j2ee' version='1.4'>" + REF
                + "</application-client>");
        write("META-INF/wsdl/Quote.wsdl", new String(Files.readAllBytes(Paths.get("src/test/resources/rpc/Quote.wsdl")),
                StandardCharsets.UTF_8).replace("http://127.0.0.1:8088/app/QuoteService", wsdlAddress));
        Files.copy(Paths.get("src/test/resources/rpc/quote-mapping.xml"), module.resolve("META-INF/quote-mapping.xml"));
        return new FileArchive(module.toFile());
    }

    /**
     * Parses the descriptor again from the archive on each call through the j2ee JAXB binding
     * package, so every caller gets its own object.
     */
    private static ApplicationClientType applicationClient(FileArchive archive) throws Exception {
        return (ApplicationClientType) new DeploymentDescriptorFile("META-INF/application-client.xml", "jeus.xml.binding.j2ee")
                .getDeploymentDescriptor(archive);
    }

    @Test
    void missingClientDdIsBuiltFromTheWsdl() throws Exception {
        // No engine is started here; the address is only written into the WSDL because this test
        // never invokes the service.
        FileArchive archive = clientModule("http://127.0.0.1:8088/app/QuoteService");
        JeusClientDdType clientDD = new JeusClientDdType();
        // Fills the empty JEUS client descriptor from the service-refs of the standard descriptor.
        // The assertions below show that the ref name, the SEI and the wsdl-port QName come
        // across, although REF names no port.
        ServiceClientDDInitializer.makeJeusWebservicesclientDdFromAppModule(archive, applicationClient(archive), clientDD);
        ServiceClientType built = clientDD.getServiceRef().getServiceClient().get(0);
        assertEquals("service/quote", built.getServiceRefName());
        PortInfoType port = built.getPortInfo().get(0);
        assertEquals("example.rpc.Quote", port.getServiceEndpointInterface());
        assertEquals(new QName("http://example/rpc", "QuotePort"), port.getWsdlPort());
        // A second run over the same clientDD must not add the ref again, so the count stays at 1.
        ServiceClientDDInitializer.makeJeusWebservicesclientDdFromAppModule(archive, applicationClient(archive), clientDD);
        assertEquals(1, clientDD.getServiceRef().getServiceClient().size(), "an existing entry is kept");

        // The same directory now also gets an ejb-jar.xml whose session bean Broker holds REF. In
        // the EJB variant the service clients are grouped under a bean entry that carries the
        // ejb-name.
        write("META-INF/ejb-jar.xml", "<ejb-jar xmlns='http://java.sun.com/xml/ns/j2ee' version='2.1'><enterprise-beans>"
                + "<session><ejb-name>Broker</ejb-name>" + REF + "</session></enterprise-beans></ejb-jar>");
        JeusEjbDdType ejbDD = new JeusEjbDdType();
        ServiceClientDDInitializer.makeJeusWebservicesclientDdFromEjbModule(archive, (EjbJarType) new DeploymentDescriptorFile(
                "META-INF/ejb-jar.xml", "jeus.xml.binding.j2ee").getDeploymentDescriptor(archive), ejbDD);
        assertEquals("Broker", ejbDD.getJeusBean().get(0).getEjbName());
        assertEquals("service/quote", ejbDD.getJeusBean().get(0).getServiceRef().getServiceClient().get(0).getServiceRefName());
    }

    @Test
    void jeusWebservicesDdIsWrittenOnlyWhenMissing() throws Exception {
        // Only webservices.xml is present and jeus-webservices-dd.xml is absent, so the existence
        // check below must be false.
        Files.createDirectories(module.resolve("META-INF"));
        Files.copy(Paths.get("src/test/resources/rpc/webservices.xml"), module.resolve("META-INF/webservices.xml"));
        ServiceDdInitializer initializer = new ServiceDdInitializer();
        initializer.setSourceArchive(new FileArchive(module.toFile()));
        assertFalse(initializer.doesAllJEUSDDExist());
        // initJeusDescriptor derives the JEUS descriptor from webservices.xml. The read that
        // follows shows that writeDescriptor, given null, stores it in the source archive as
        // META-INF/jeus-webservices-dd.xml.
        initializer.writeDescriptor(null, initializer.initJeusDescriptor());
        String dd = new String(Files.readAllBytes(module.resolve("META-INF/jeus-webservices-dd.xml")), StandardCharsets.UTF_8);
        assertTrue(dd.contains("<webservice-description-name>QuoteWS</webservice-description-name>")
                && dd.contains("<port-component-name>QuoteComponent</port-component-name>"), dd);
        // Once the file is written, the same check on the same archive reports that all JEUS
        // descriptors exist.
        assertTrue(initializer.doesAllJEUSDDExist());
    }

    @Test
    void boundServiceRefIsLookedUpAndTheIncompleteRefRegistered() throws Exception {
        // Starts an embedded web engine that serves QuoteEndpoint from a new temp directory.
        // base(engine) gives its root URL, so the client WSDL points at the live /QuoteService.
        WebEngine engine = WebModuleDeployer.deployScanned(Files.createTempDirectory("quote-web"), QuoteEndpoint.class);
        FileArchive archive = clientModule(WebModuleDeployer.base(engine) + "/QuoteService");
        // Makes a deployment context for this archive, with no application, the current one; the
        // finally block resets it to null so later tests do not see it.
        DeploymentContext.setCurrentContext(new DeploymentContext(null, new J2EEModule(archive), null));
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // The loader's classpath root is the module directory and its parent is the original
        // context loader. Try-with-resources closes it before the finally block restores that
        // original loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, original)) {
            JeusClientDdType clientDD = new JeusClientDdType();
            ServiceClientDDInitializer.makeJeusWebservicesclientDdFromAppModule(archive, applicationClient(archive), clientDD);
            // Pairs each standard service-ref with its JEUS counterpart; index 0 is the single
            // service/quote ref.
            List<ServiceRefPair> pairs = ServiceRefPair.makePairList(applicationClient(archive), clientDD.getServiceRef());
            // The prefix and the ref name combine to java:comp/env/service/quote, the name looked
            // up below. Binding also records exactly one entry for this archive URI in the
            // incomplete-ref registry.
            ServiceRefDeployer.bindServiceRef(new InitialContext(), "java:comp/env/", pairs.get(0), loader);
            assertEquals(1, IncompleteServiceRefRegistry.getRegistry().getEntries(archive.getArchiveUri()).size());

            // The module loader stays the context loader for both the lookup and the call.
            thread.setContextClassLoader(loader);
            Service service = (Service) new InitialContext().lookup("java:comp/env/service/quote");
            // A DII call to getQuote on QuotePort; the endpoint answers the symbol followed by
            // =42, so "BOUND" gives "BOUND=42".
            Call call = service.createCall(new QName("http://example/rpc", "QuotePort"), "getQuote");
            assertEquals("BOUND=42", call.invoke(new Object[] { "BOUND" }));

            // The registry is static, so its entries for this archive are removed here, leaving
            // none to leak into other tests.
            IncompleteServiceRefRegistry.getRegistry().unregister(archive.getArchiveUri());
            assertTrue(IncompleteServiceRefRegistry.getRegistry().getEntries(archive.getArchiveUri()).isEmpty());
        } finally {
            thread.setContextClassLoader(original);
            DeploymentContext.setCurrentContext(null);
            engine.stop();
        }
    }

    @Test
    void generatedClientClassesServeTheBoundRefAndFastDeployKeepsThem() throws Exception {
        WebEngine engine = WebModuleDeployer.deployScanned(Files.createTempDirectory("quote-web"), QuoteEndpoint.class);
        FileArchive archive = clientModule(WebModuleDeployer.base(engine) + "/QuoteService");
        // REF has no mapping file, so one is inserted right after wsdl-file before stubs are
        // generated from the descriptor.
        String descriptor = new String(Files.readAllBytes(module.resolve("META-INF/application-client.xml")), StandardCharsets.UTF_8);
        write("META-INF/application-client.xml", descriptor.replace("</wsdl-file>",
                "</wsdl-file><jaxrpc-mapping-file>META-INF/quote-mapping.xml</jaxrpc-mapping-file>"));
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, original)) {
            JeusClientDdType clientDD = new JeusClientDdType();
            ServiceClientDDInitializer.makeJeusWebservicesclientDdFromAppModule(archive, applicationClient(archive), clientDD);
            List<ServiceRefPair> pairs = ServiceRefPair.makePairList(applicationClient(archive), clientDD.getServiceRef());
            jeus.management.j2ee.AppClientModule client = new jeus.management.j2ee.AppClientModule(archive);
            // Full generation into the archive with both flags false. The later call with the
            // first flag set to true is the fast-deploy case.
            new AppClientWSStubGenerator(client, pairs).generate(archive.getArchiveUri(), false, false);
            // After generation the pair holds the generated service class name, which maps to a
            // class file path, e.g. a.b.C becomes a/b/C.class under the module root.
            String locator = pairs.get(0).getServiceImplClass();
            java.io.File locatorClass = module.resolve(locator.replace('.', '/') + ".class").toFile();
            assertTrue(locatorClass.isFile(), locator);
            // The generator leaves the service endpoint interface out of its output, so the
            // module's own example.rpc.Quote is the one that gets used.
            assertFalse(module.resolve("example/rpc/Quote.class").toFile().exists(), "the module's SEI is kept");

            // Bound with a null loader; the lookup still returns an instance of the generated
            // locator class, as the next assertions check.
            ServiceRefDeployer.bindServiceRef(new InitialContext(), "java:comp/env/", pairs.get(0), null);
            thread.setContextClassLoader(loader);
            Service service = (Service) new InitialContext().lookup("java:comp/env/service/quote");
            assertEquals(locator, service.getClass().getName());
            // getPort returns a stub implementing Quote; "STUB" gives "STUB=42".
            assertEquals("STUB=42", ((example.rpc.Quote) service.getPort(example.rpc.Quote.class)).getQuote("STUB"));

            // The sleep of over a second makes any rewrite show a later timestamp even where file
            // times are kept in whole seconds. An unchanged lastModified shows that the
            // fast-deploy call left the built class in place.
            long built = locatorClass.lastModified();
            Thread.sleep(1100);
            new AppClientWSStubGenerator(client, pairs).generate(archive.getArchiveUri(), true, false);
            assertEquals(built, locatorClass.lastModified());
        } finally {
            thread.setContextClassLoader(original);
            engine.stop();
        }
    }
}
