/*
 * Tests EWSProviderImpl through the calls a host makes while deploying: web modules with JAX-WS or
 * JAX-RPC endpoints, descriptor and service generation for a module folder, service-ref processing
 * for web modules and application clients, and endpoint detection for session beans. Each test
 * builds its module in the per-test temporary directory `module` with WebModuleDeployer.write and
 * classes. It then wraps the folder in a FileArchive and passes it to the provider or straight to
 * the JAX-RPC deployment processors. Tests that start a WebEngine stop it in a finally block.
 * checkWebServiceRef sets the thread's context class loader and the current DeploymentContext, and
 * restores both when it ends.
 */
package jeus.webservices.spi;

import static jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.naming.InitialContext;
import javax.ejb.Stateless;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.ws.Service;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;

import example.rpc.Quote;
import example.rpc.QuoteEndpoint;
import example.rpc.QuoteServant;
import example.web.Hello;
import example.web.HelloService;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.ejb.SessionType;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.AppClientModule;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.WebEngine;
import jeus.util.LicenseException;
import jeus.webservices.deploy.client.ServiceRefDeploymentTest;
import jeus.webservices.jaxrpc.client.BasicService;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.deployment.ServletEndpointPreDeployProcessor;
import jeus.webservices.jaxrpc.security.JaxRpcSecurityTest;
import jeus.webservices.jaxrpc.server.http.JAXRPCRuntimeEndpointInfo;
import jeus.webservices.jaxrpc.server.http.WSDLFilePublisher;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCServlet;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCServletRuntimeInfoProcessor;
import jeus.webservices.jaxws.transport.http.servlet.WSServletContextListener;
import jeus.webservices.jaxws.transport.http.servlet.WebEndpointTest;
import jeus.webservices.jaxws.wsee12.PortComponentInfo;
import jeus.webservices.jaxws.wsee12.PortComponentLinker;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.FilePublishType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The deployment provider as the host calls it, for web modules and application clients. */
class EWSProviderImplTest {

    /**
     * The path is relative to the working directory. It holds the sample webservices.xml,
     * Quote.wsdl, quote-mapping.xml and jeus-webservices-dd.xml, which the tests copy and edit.
     */
    static final String RPC = "src/test/resources/rpc/";

    /**
     * JUnit injects a fresh empty directory for each test method, so files written by one test are
     * not seen by another; jaxrpcWebModule and refFiles write into it.
     */
    @TempDir
    Path module;

    /**
     * The object under test for every provider call; JUnit makes a new test instance, and so a new
     * provider, for each test method by default.
     */
    private final EWSProvider provider = new EWSProviderImpl();

    /**
     * Reads a whole file as UTF-8, both to load the RPC templates and to inspect generated or
     * published files.
     */
    private static String text(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void jaxwsWebModuleIsInspectedThenRefusedByTheLicence() throws Exception {
        // Both format slots are empty, so this web.xml declares no servlet; any servlet found
        // afterwards must come from scanning the classes copied on the next line.
        write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "", ""));
        WebModuleDeployer.classes(module, Hello.class, HelloService.class);
        WebModule webModule = new WebModule(new FileArchive(module.toFile()));
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        // preDeploy is called with both flags false and throws LicenseException, yet the next
        // assertion shows the scan ran before the refusal and left one servlet descriptor in the
        // context.
        assertThrows(LicenseException.class, () -> provider.preDeploy(webModule, context, false, false));
        assertEquals(1, context.getWebAppDesc().getServletDescriptors().size(), "the scan added the endpoint's servlet");

        // behind the check: what preDeploy does next, with the implementors the inspection described
        Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
        // Each scanned servlet names its implementor in the ServiceImplementationBean init
        // parameter; loading that class through the context loader builds the map stored under
        // JAXWSImplementorClasses.
        for (ServletDescriptor servlet : context.getWebAppDesc().getServletDescriptors().values()) {
            classMap.put(servlet.getServletName(), context.getContextLoader().loadClass(servlet.getInitParamValue("ServiceImplementationBean")));
        }
        context.setAttribute("JAXWSImplementorClasses", classMap);
        ListenerDescriptor listener = new ListenerDescriptor();
        // The listener reads the attribute set above when the engine starts, so it has to be
        // registered before engine.start().
        listener.setListenerClass(WSServletContextListener.className);
        context.getWebAppDesc().addListenerDescriptor(listener);
        engine.start();
        try {
            // Fetching the WSDL and calling sayHello through a real port shows that the endpoint
            // built from the scan answers requests.
            URL wsdl = new URL(WebModuleDeployer.base(engine) + "/HelloService?wsdl");
            Hello port = Service.create(wsdl, new QName("http://example/web", "HelloService"))
                    .getPort(new QName("http://example/web", "HelloPort"), Hello.class);
            assertEquals("Hello host", port.sayHello("host"));
        } finally {
            engine.stop();
        }
    }

    /** A web module whose QuoteServlet is a JAX-RPC servlet endpoint; its WSDL is file-published under publish. */
    private WebModule jaxrpcWebModule(Path publish) throws Exception {
        // QuoteServant is declared as an ordinary servlet named QuoteServlet and mapped to
        // /QuoteService; the later test asserts that deployment replaces its class with
        // JAXRPCServlet.
        write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "",
                "<servlet><servlet-name>QuoteServlet</servlet-name><servlet-class>example.rpc.QuoteServant</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>QuoteServlet</servlet-name><url-pattern>/QuoteService</url-pattern></servlet-mapping>"));
        // The EJB-oriented sample is adapted for a web module: paths move from META-INF to
        // WEB-INF, the ejb-link becomes a servlet-link to QuoteServlet, and a wsdl-service element
        // is inserted before wsdl-port.
        write(module, "WEB-INF/webservices.xml", text(Paths.get(RPC, "webservices.xml")).replace("META-INF", "WEB-INF")
                .replace("<ejb-link>QuoteBean</ejb-link>", "<servlet-link>QuoteServlet</servlet-link>")
                .replace("<wsdl-port>", "<wsdl-service>q:QuoteService</wsdl-service><wsdl-port>"));
        write(module, "WEB-INF/wsdl/Quote.wsdl", text(Paths.get(RPC, "Quote.wsdl")));
        write(module, "WEB-INF/quote-mapping.xml", text(Paths.get(RPC, "quote-mapping.xml")));
        write(module, "WEB-INF/jeus-webservices-dd.xml", text(Paths.get(RPC, "jeus-webservices-dd.xml")).replace("<port>",
                "<wsdl-publish><file-publish><server-url>http://published.example</server-url><publish-path>"
                + publish.toUri() + "</publish-path></file-publish></wsdl-publish><port>"));
        WebModuleDeployer.classes(module, Quote.class, QuoteServant.class);
        return new WebModule(new FileArchive(module.toFile()));
    }

    /**
     * Builds a dynamic JAX-RPC call to getQuote with one xsd:string IN parameter named symbol and
     * an xsd:string return, and returns what the endpoint at address replies for symbol.
     */
    static String call(String address, String symbol) throws Exception {
        Call call = new BasicService(new QName("http://example/rpc", "QuoteService")).createCall();
        call.setTargetEndpointAddress(address);
        call.setOperationName(new QName("http://example/rpc", "getQuote"));
        // An empty encoding style URI leaves the message without a declared SOAP encoding.
        call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, "");
        call.addParameter("symbol", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        return (String) call.invoke(new Object[] { symbol });
    }

    @Test
    void jaxrpcWebModuleIsRedescribedThenRefusedByTheLicence() throws Exception {
        // A sibling of the temporary directory rather than a child, so the published WSDL lies
        // outside the module folder.
        Path publish = module.resolveSibling(module.getFileName() + "-published");
        WebEngine engine = WebModuleDeployer.deployJaxrpc(jaxrpcWebModule(publish));
        Context context = engine.getContext();
        // Deployment rewrote QuoteServlet's class to the JAX-RPC dispatch servlet, which is the
        // redescription the test name refers to.
        assertEquals(JAXRPCServlet.className, context.getWebAppDesc().getServletDescriptor("QuoteServlet").getServletClass());
        try {
            assertEquals("IBM=7", call(WebModuleDeployer.base(engine) + "/QuoteService", "IBM"));
            // with jeus.webservices.jaxrpc.wspolicy (a fork of its own) the call went through JAXRPCProvider
            JAXRPCRuntimeInfo info = (JAXRPCRuntimeInfo) context.getAttribute(com.sun.xml.rpc.server.http.JAXRPCServlet.JAXRPC_RI_RUNTIME_INFO);
            // The adapter is expected to be present exactly when JAXRPC_WSPOLICY is true, so the
            // assertion holds for either value of that flag.
            assertEquals(EWSProviderImpl.JAXRPC_WSPOLICY, ((JAXRPCRuntimeEndpointInfo) info.getEndpoints().get(0)).getEndpointAdapter() != null);
            // The published copy carries the address built from the server-url, the /app context
            // and the servlet's /QuoteService mapping.
            assertTrue(text(publish.resolve("Quote.wsdl")).contains("http://published.example/app/QuoteService"));
        } finally {
            engine.stop();
        }
    }

    @Test
    void runtimeInfoOfAModuleWithoutJeusDescriptorDerivesTheTieName() throws Exception {
        // Without the vendor descriptor, the runtime info has to come from webservices.xml and the
        // mapping file alone.
        WebModule webModule = jaxrpcWebModule(module.resolve("published"));
        Files.delete(module.resolve("WEB-INF/jeus-webservices-dd.xml"));
        Context context = new WebEngine(webModule, "/app").getContext();
        PreDeployProcessor processor = new ServletEndpointPreDeployProcessor(webModule, context);
        // loadDescriptors has to succeed before generateService puts the service classes into the
        // context loader; the runtime-info processor then finds a tie named after the endpoint
        // interface with a _Tie suffix.
        assertTrue(processor.loadDescriptors());
        processor.generateService(context.getContextLoader(), false);
        JAXRPCRuntimeInfo info = new JAXRPCServletRuntimeInfoProcessor(context.getContextLoader(), context).process();
        assertEquals("example.rpc.Quote_Tie", ((JAXRPCRuntimeEndpointInfo) info.getEndpoints().get(0)).getTieClass().getName());

        // WSDLs that import each other are published once each
        for (String[] wsdl : new String[][] { { "A", "B" }, { "B", "A" } }) {
            // A.wsdl imports B.wsdl and B.wsdl imports A.wsdl, so publishing from A must follow
            // the import to B and stop when B's import leads back to A.
            write(module, "WEB-INF/wsdl/" + wsdl[0] + ".wsdl", "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'>"
                    + "<import namespace='urn:" + wsdl[1] + "' location='" + wsdl[1] + ".wsdl'/></definitions>");
        }
        // JaxRpcSecurityTest.read unmarshals a FilePublishType that holds only a publish path; the
        // empty map supplies no endpoint addresses to rewrite.
        new WSDLFilePublisher(context).publish(JaxRpcSecurityTest.read("<file-publish><publish-path>" + module.resolve("published").toUri()
                + "</publish-path></file-publish>", FilePublishType.class), "/WEB-INF/wsdl/A.wsdl", new HashMap<String, RuntimeEndpointInfo>());
        // B.wsdl was reached only through A's import, and its own import of A.wsdl is written back
        // out, now with double quotes, pointing to the same file.
        assertTrue(text(module.resolve("published/B.wsdl")).contains("location=\"A.wsdl\""));

        Files.delete(module.resolve("WEB-INF/webservices.xml"));
        // With webservices.xml gone, the processor returns runtime info with an empty endpoint
        // list rather than failing.
        assertTrue(new JAXRPCServletRuntimeInfoProcessor(context.getContextLoader(), context).process().getEndpoints().isEmpty());
    }

    @Test
    void servicesOfAModuleFolderAndTheDescriptorsItLacks() throws Exception {
        // The returned module is ignored; only the files written into the folder are needed here.
        jaxrpcWebModule(module.resolve("published"));
        Files.delete(module.resolve("WEB-INF/jeus-webservices-dd.xml"));
        FileArchive archive = new FileArchive(module.toFile());
        // writeJeusWebservicesDD returns true when it writes a new descriptor, here one naming the
        // QuoteComponent port component, and false on the second call because the file now exists.
        assertTrue(provider.writeJeusWebservicesDD(archive));
        assertTrue(text(module.resolve("WEB-INF/jeus-webservices-dd.xml")).contains("<port-component-name>QuoteComponent</port-component-name>"));
        assertTrue(!provider.writeJeusWebservicesDD(archive), "an existing descriptor is kept");

        // Generating services for the folder with null and false arguments leaves Quote_Tie.class
        // somewhere under module, which the walk below looks for.
        assertTrue(provider.generateService(archive, null, false, false, null, null));
        try (Stream<Path> files = Files.walk(module)) {
            assertTrue(files.anyMatch(file -> file.endsWith("Quote_Tie.class")));
        }

        // A 1.4 application-client descriptor carrying the shared service-ref, plus the WSDL it
        // points to under META-INF, are added to the same folder.
        write(module, "META-INF/application-client.xml", "<application-client xmlns='http://java.sun.com/xml/ns/j2ee' version='1.4'>"
                + ServiceRefDeploymentTest.REF + "</application-client>");
        write(module, "META-INF/wsdl/Quote.wsdl", text(Paths.get(RPC, "Quote.wsdl")));
        JeusClientDdType clientDD = new JeusClientDdType();
        // The vendor client descriptor is built from the standard one; its first service client
        // takes the ref name service/quote.
        JeusWebservicesClientDdType built = provider.makeJeusWebservicesclientDdFromAppModule(archive, applicationClient(archive), clientDD);
        assertEquals("service/quote", built.getServiceClient().get(0).getServiceRefName());
    }

    private static ApplicationClientType applicationClient(FileArchive archive) throws Exception {
        // Reads META-INF/application-client.xml from the archive with the bindings in
        // jeus.xml.binding.j2ee.
        return (ApplicationClientType) new DeploymentDescriptorFile("META-INF/application-client.xml", "jeus.xml.binding.j2ee")
                .getDeploymentDescriptor(archive);
    }

    /**
     * The shared service-ref with a jaxrpc-mapping-file element added after wsdl-file, pointing to
     * the mapping that refFiles writes.
     */
    static final String MAPPED_REF = ServiceRefDeploymentTest.REF.replace("</wsdl-file>",
            "</wsdl-file><jaxrpc-mapping-file>META-INF/quote-mapping.xml</jaxrpc-mapping-file>");

    /** The WSDL and mapping of a service-ref to the quote service at address. */
    static void refFiles(Path module, String address) throws Exception {
        // The sample WSDL's endpoint address is replaced by address, so stubs built from this WSDL
        // call whichever endpoint the caller chose.
        write(module, "META-INF/wsdl/Quote.wsdl", text(Paths.get(RPC, "Quote.wsdl")).replace("http://127.0.0.1:8088/app/QuoteService", address));
        write(module, "META-INF/quote-mapping.xml", text(Paths.get(RPC, "quote-mapping.xml")));
    }

    /**
     * Lets a caller pass its check on the looked-up service as a lambda that may throw.
     */
    interface ServiceCheck {
        void check(javax.xml.rpc.Service service) throws Exception;
    }

    /**
     * Deploys the quote endpoint, has the provider process the service-refs of a 2.4 web module in
     * module whose ref service/quote names it, and checks the service that a lookup of the ref
     * gives, as a servlet of the module would see it.
     */
    static void checkWebServiceRef(EWSProvider provider, Path module, ServiceCheck check) throws Exception {
        // The quote endpoint is deployed in its own temporary folder, separate from module, and is
        // stopped in the finally block.
        WebEngine quote = WebModuleDeployer.deployScanned(Files.createTempDirectory("quote-web"), QuoteEndpoint.class);
        Thread thread = Thread.currentThread();
        // Saved so the finally block can restore it even when an assertion fails.
        ClassLoader original = thread.getContextClassLoader();
        try {
            refFiles(module, WebModuleDeployer.base(quote) + "/QuoteService");
            write(module, "WEB-INF/web.xml", "<web-app xmlns='http://java.sun.com/xml/ns/j2ee' version='2.4'>" + MAPPED_REF + "</web-app>");
            WebModule webModule = new WebModule(new FileArchive(module.toFile()));
            Context context = new WebEngine(webModule, "/client").getContext();
            // The context class loader and the current DeploymentContext are set before the refs
            // are processed; the finally block resets both.
            thread.setContextClassLoader(context.getContextLoader());
            DeploymentContext.setCurrentContext(new DeploymentContext(null, webModule, null));
            ContextType webExtDD = new ContextType();
            // The vendor extension descriptor starts empty and is filled from the web.xml
            // service-refs before processServiceRefs reads it.
            provider.makeJeusWebservicesclientDdFromWebModule(webModule.getRootArchive(), context.getWebAppDesc().getWebApp(), webExtDD);
            assertTrue(provider.processServiceRefs(webModule, false, false, webExtDD, context));

            // The processed ref is bound under the context's binding name followed by
            // /service/quote.
            check.check((javax.xml.rpc.Service) new InitialContext().lookup(context.getBindingName() + "/service/quote"));
        } finally {
            thread.setContextClassLoader(original);
            DeploymentContext.setCurrentContext(null);
            quote.stop();
        }
    }

    @Test
    void serviceRefsOfAWebModuleAreBoundToWorkingServices() throws Exception {
        // The service from the ref gives a Quote port that reaches the endpoint deployed by
        // checkWebServiceRef.
        checkWebServiceRef(provider, module, service -> assertEquals("WEB=42", ((Quote) service.getPort(Quote.class)).getQuote("WEB")));
    }

    @Test
    void serviceRefsOfAnApplicationClientByJavaEEVersion() throws Exception {
        // No endpoint is deployed in this test, so the first half checks only the generated files
        // and never calls the address.
        refFiles(module, "http://127.0.0.1:8088/app/QuoteService");
        write(module, "META-INF/application-client.xml", "<application-client xmlns='http://java.sun.com/xml/ns/j2ee' version='1.4'>"
                + MAPPED_REF + "</application-client>");
        FileArchive archive = new FileArchive(module.toFile());
        AppClientModule client = new AppClientModule(archive);
        // For a 1.4 client, processServiceRefs returns true and leaves generated classes ending in
        // _Impl in the folder.
        assertTrue(provider.processServiceRefs(client, false, false, new JeusClientDdType(), applicationClient(archive)));
        try (Stream<Path> files = Files.walk(module)) {
            assertTrue(files.anyMatch(file -> file.toString().endsWith("_Impl.class")), "stubs generated before Java EE 5");
        }

        // Registers a port component named QuoteComponent with an address, so that a
        // port-component-link can resolve to it.
        PortComponentInfo linked = new PortComponentInfo("QuoteComponent", new QName("http://example/rpc", "QuoteService"),
                new QName("http://example/rpc", "QuotePort"));
        linked.setAddress("http://127.0.0.1:9/quote");
        PortComponentLinker.getRegistry().registerService(linked);
        // With a version 5 descriptor that links to QuoteComponent, processServiceRefs returns
        // false, and the registered address becomes the first stub property of the first
        // port-info.
        write(module, "META-INF/application-client.xml", "<application-client xmlns='http://java.sun.com/xml/ns/javaee' version='5'>"
                + MAPPED_REF.replace("</service-endpoint-interface>", "</service-endpoint-interface><port-component-link>QuoteComponent</port-component-link>")
                + "</application-client>");
        JeusClientDdType clientDD = new JeusClientDdType();
        assertTrue(!provider.processServiceRefs(client, false, false, clientDD, applicationClient(archive)));
        PortInfoType port = clientDD.getServiceRef().getServiceClient().get(0).getPortInfo().get(0);
        assertEquals("http://127.0.0.1:9/quote", port.getStubProperty().get(0).getValue());
    }

    @Test
    void theStartDeploysAModuleWithoutWebServicesAndReportsTheRefusal() throws Exception {
        // A DefaultServlet mapped to / serves index.html; at this point the module holds no web
        // service classes.
        write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "", "<servlet><servlet-name>files</servlet-name>"
                + "<servlet-class>org.eclipse.jetty.servlet.DefaultServlet</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>files</servlet-name><url-pattern>/</url-pattern></servlet-mapping>"));
        write(module, "index.html", "plain");
        // Deploying the plain folder succeeds and serves the static file.
        WebEngine engine = WebEngine.deploy(module.toFile(), "/plain");
        try {
            assertEquals("plain", WebEndpointTest.read(new URL("http://127.0.0.1:" + engine.getPort() + "/plain/index.html")));
        } finally {
            engine.stop();
        }
        WebModuleDeployer.classes(module, Hello.class, HelloService.class);
        // Once the JAX-WS classes are added, deploying the same folder at /hello is refused with
        // LicenseException.
        assertThrows(LicenseException.class, () -> WebEngine.deploy(module.toFile(), "/hello"));
    }

    @WebService
    @Stateless
    public static class StatelessEndpoint {
    }

    @Test
    void webServiceEndpointsAndTheWsitTransactionManager() throws Exception {
        ModuleInfo moduleInfo = new ModuleInfo(new jeus.management.j2ee.EJBModule(new FileArchive(module.toFile())));
        // A stateless bean counts as an endpoint through @WebService on its class; QuoteServant,
        // without that annotation, counts only after a service endpoint interface name is set.
        assertTrue(provider.isWebServiceEndpoint(new SessionBeanInfo("Bean", StatelessEndpoint.class, moduleInfo, SessionType.STATELESS)));
        SessionBeanInfo jaxrpcBean = new SessionBeanInfo("Rpc", QuoteServant.class, moduleInfo, SessionType.STATELESS);
        assertTrue(!provider.isWebServiceEndpoint(jaxrpcBean));
        jaxrpcBean.setServiceEndpointClassName(Quote.class.getName());
        assertTrue(provider.isWebServiceEndpoint(jaxrpcBean));
        // The provider is expected to return the TransactionManager singleton itself, not a copy.
        assertSame(jeus.webservices.wsit.ws.tx.common.TransactionManager.getInstance(), provider.getWSITTransactionManager());
    }
}
