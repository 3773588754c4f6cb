package jeus.webservices.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;

import example.ejb.Greeter;
import example.ejb.GreeterBean;
import example.rpc.Quote;
import example.rpc.QuoteBean;
import example.rpc.QuoteEndpoint;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.ejb.BeanContainer;
import jeus.ejb.SessionType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJBModule;
import jeus.servlet.engine.WebEngine;
import jeus.util.LicenseException;
import jeus.webservices.deploy.client.ServiceRefDeployer;
import jeus.webservices.deploy.client.ServiceRefDeploymentTest;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;
import jeus.xml.binding.webservicesHelper.WebservicesPair;
import jeus.webservices.jaxrpc.deployment.EJBEndpointPreDeployProcessor;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.server.EJBEndpointRegistry;
import jeus.webservices.jaxrpc.server.http.JAXRPCRuntimeEndpointInfo;
import jeus.webservices.jaxrpc.server.http.ejb.FakeServletContext;
import jeus.webservices.jaxrpc.server.http.ejb.JAXRPCEJBRuntimeInfoProcessor;
import jeus.webservices.jaxws.server.ejb.EJBEndpointInstanceResolver;
import jeus.webservices.jaxws.server.ejb.EJBWSWebServiceContext;
import jeus.webservices.jaxws.server.ejb.WSEJBEndpointRegistry;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.EndpointAdapterList;
import jeus.webservices.jaxws.transport.http.ejb.EJBContainer;
import jeus.webservices.jaxws.transport.http.ejb.EJBEndpointDeploymentProcessor;
import jeus.webservices.jaxws.transport.http.ejb.EJBResourceLoader;
import jeus.webservices.jaxws.transport.http.servlet.Broker;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EJB endpoints through the deployment provider and the EJB container stand-in. */
class EJBEndpointProviderTest {

    @TempDir
    Path module;

    private final EWSProvider provider = new EWSProviderImpl();

    /**
     * What the host's EJB container does with an endpoint bean: the provider recognises it,
     * registers it and adds its interceptor; postDeploy then refuses at the licence check.
     */
    private StatelessSessionContainer deployBean(EJBModule ejbModule, SessionBeanInfo beanInfo) throws Exception {
        StatelessSessionContainer container = new StatelessSessionContainer(beanInfo);
        assertTrue(provider.isWebServiceEndpoint(beanInfo));
        assertTrue(provider.registerEJBEndpoint(container));
        assertTrue(provider.addInterceptor(container, container.getInterceptors()));
        List<BeanContainer> beans = Collections.<BeanContainer>singletonList(container);
        assertThrows(LicenseException.class, () -> provider.postDeploy(ejbModule, beans));
        return container;
    }

    @Test
    void jaxwsEjbEndpointIsRefusedByTheLicenceAndAnswersBehindIt() throws Exception {
        Broker broker = new Broker();
        try {
            jaxwsEjbEndpoint(broker);
        } finally {
            broker.stop();
        }
    }

    private void jaxwsEjbEndpoint(Broker broker) throws Exception {
        EJBModule ejbModule = new EJBModule(new FileArchive(module.resolve("greeter-ejb.jar").toFile()));
        module.resolve("greeter-ejb.jar").toFile().mkdirs();
        SessionBeanInfo beanInfo = new SessionBeanInfo("GreeterBean", GreeterBean.class, new ModuleInfo(ejbModule), SessionType.STATELESS);
        StatelessSessionContainer container = deployBean(ejbModule, beanInfo);

        // behind the check: what postDeploy's deployment does
        List<EndpointAdapter> adapters = new EJBEndpointDeploymentProcessor<EndpointAdapter>(ejbModule.getClassLoader(),
                new EJBResourceLoader(ejbModule), new EJBContainer(ejbModule, Collections.singletonList(container)),
                new EndpointAdapterList()).process();
        assertEquals("/ejbCtx/Greeter", adapters.get(0).urlPattern);
        WSEJBEndpointRegistry.getRegistry().addURLPattern(adapters.get(0).urlPattern, beanInfo).init(adapters);

        WebEngine engine = WebModuleDeployer.deployScanned(module.resolve("web"));
        try {
            URL wsdl = new URL("http://127.0.0.1:" + engine.getPort() + "/ejbCtx/Greeter?wsdl");
            Greeter port = Service.create(wsdl, new QName("http://example/ejb", "GreeterService"))
                    .getPort(new QName("http://example/ejb", "GreeterPort"), Greeter.class);
            assertEquals("Hi bean in context", port.greet("bean"));

            Connection connection = broker.connectionFactory.createConnection();
            try {
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                TemporaryQueue replies = session.createTemporaryQueue();
                BytesMessage request = session.createBytesMessage();
                request.setStringProperty("SOAPJMS_targetService", "/ejbCtx/Greeter");
                request.setStringProperty("Content-Type", "text/xml; charset=utf-8");
                request.setJMSReplyTo(replies);
                request.writeBytes(("<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'><S:Body><ns:greet xmlns:ns='http://example/ejb'>"
                        + "<arg0>queue</arg0></ns:greet></S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8));
                session.createProducer((Destination) new InitialContext().lookup(Broker.REQUESTS)).send(request);
                BytesMessage reply = (BytesMessage) session.createConsumer(replies).receive(20000);
                byte[] body = new byte[(int) reply.getBodyLength()];
                reply.readBytes(body);
                assertTrue(new String(body, StandardCharsets.UTF_8).contains("<return>Hi queue in context</return>"));
            } finally {
                connection.close();
            }

            assertTrue(provider.unregisterEJBEndpoint(beanInfo));
            assertThrows(FileNotFoundException.class, () -> wsdl.openStream().close());
        } finally {
            engine.stop();
        }
    }

    /** An EJB module folder with the JAX-RPC descriptors of the quote port, at ejb-context-path quoteCtx. */
    private EJBModule quoteEjbModule(String name) throws Exception {
        Path ejb = module.resolve(name);
        for (String file : new String[] { "webservices.xml", "wsdl/Quote.wsdl", "quote-mapping.xml" }) {
            Path target = ejb.resolve("META-INF/" + file);
            Files.createDirectories(target.getParent());
            Files.copy(Paths.get(EWSProviderImplTest.RPC, file.replace("wsdl/", "")), target);
        }
        Path webservices = ejb.resolve("META-INF/webservices.xml");
        Files.write(webservices, new String(Files.readAllBytes(webservices), StandardCharsets.UTF_8)
                .replace("<wsdl-port>", "<wsdl-service>q:QuoteService</wsdl-service><wsdl-port>").getBytes(StandardCharsets.UTF_8));
        Files.write(ejb.resolve("META-INF/jeus-webservices-dd.xml"), ("<jeus-webservices-dd><ejb-context-path>quoteCtx</ejb-context-path>"
                + "<service><webservice-description-name>QuoteWS</webservice-description-name><port>"
                + "<port-component-name>QuoteComponent</port-component-name><ejb-endpoint-url>/Quote</ejb-endpoint-url>"
                + "</port></service></jeus-webservices-dd>").getBytes(StandardCharsets.UTF_8));
        EJBModule ejbModule = new EJBModule(new FileArchive(ejb.toFile()));
        ejbModule.setClassLoader(new URLClassLoader(new URL[] { ejb.toUri().toURL() }, getClass().getClassLoader()));
        return ejbModule;
    }

    @Test
    void jaxrpcEjbEndpointIsRefusedByTheLicenceAndAnswersBehindIt() throws Exception {
        EJBModule ejbModule = quoteEjbModule("quote-ejb.jar");
        ModuleInfo moduleInfo = new ModuleInfo(ejbModule);
        assertThrows(LicenseException.class, () -> provider.preDeploy(ejbModule, moduleInfo, false, false));
        // behind the check: the ties
        PreDeployProcessor preDeploy = new EJBEndpointPreDeployProcessor(ejbModule);
        assertTrue(preDeploy.loadDescriptors());
        assertTrue(preDeploy.generateService(ejbModule.getAppClassLoader(), false));

        SessionBeanInfo beanInfo = new SessionBeanInfo("QuoteBean", QuoteBean.class, moduleInfo, SessionType.STATELESS);
        beanInfo.setServiceEndpointClassName(Quote.class.getName());
        deployBean(ejbModule, beanInfo);

        // behind the check: what postDeploy's deployment does
        FakeServletContext servletContext = EJBEndpointRegistry.getRegistry().getFakeServletContext("/quoteCtx", beanInfo.getModuleName());
        servletContext.setEJBModule(ejbModule);
        JAXRPCRuntimeInfo info = new JAXRPCEJBRuntimeInfoProcessor(ejbModule.getClassLoader(), servletContext).process();
        servletContext.setJAXRPCRuntimeInfo(info);
        // with jeus.webservices.jaxrpc.wspolicy (a fork of its own) the call goes through the JAX-WS adapter and JAXRPCProvider
        assertEquals(EWSProviderImpl.JAXRPC_WSPOLICY, ((JAXRPCRuntimeEndpointInfo) info.getEndpoints().get(0)).getEndpointAdapter() != null);
        servletContext.addURLPattern(((RuntimeEndpointInfo) info.getEndpoints().get(0)).getUrlPattern(), beanInfo);
        servletContext.getExecutionWrapper(beanInfo).init();

        WebEngine engine = WebModuleDeployer.deployScanned(module.resolve("web"));
        try {
            String address = "http://127.0.0.1:" + engine.getPort() + "/quoteCtx/Quote";
            assertEquals("EJB=9 with message", EWSProviderImplTest.call(address, "EJB"));
            assertTrue(provider.unregisterEJBEndpoint(beanInfo));
            assertThrows(Exception.class, () -> EWSProviderImplTest.call(address, "GONE"));
        } finally {
            engine.stop();
        }
    }

    /** Run in the fork that allows one ejb-context-path to several modules. */
    @Test
    void oneModuleLeavingASharedContextPathKeepsTheOther() throws Exception {
        assumeTrue(Boolean.getBoolean("jeus.webservices.jaxrpc.ejb.duplicatedContextPath"));
        SessionBeanInfo[] beans = new SessionBeanInfo[2];
        for (int i = 0; i < beans.length; i++) {
            EJBModule ejbModule = quoteEjbModule("quote" + i + "-ejb.jar");
            ModuleInfo moduleInfo = new ModuleInfo(ejbModule);
            moduleInfo.setWebservicesPair(WebservicesPair.makeNewPair("META-INF", ejbModule.getRootArchive()));
            beans[i] = new SessionBeanInfo("QuoteBean", QuoteBean.class, moduleInfo, SessionType.STATELESS);
            beans[i].setServiceEndpointClassName(Quote.class.getName());
            assertTrue(provider.registerEJBEndpoint(new StatelessSessionContainer(beans[i])));
        }
        assertTrue(provider.unregisterEJBEndpoint(beans[0]));
        assertNull(EJBEndpointRegistry.getRegistry().getFakeServletContext("/quoteCtx", beans[0].getModuleName()));
        assertNotNull(EJBEndpointRegistry.getRegistry().getFakeServletContext("/quoteCtx", beans[1].getModuleName()));
        assertTrue(provider.unregisterEJBEndpoint(beans[1]));
    }

    /** The bean Broker of an EJB module folder whose ejb-jar.xml gives it the service-refs, as the container describes it. */
    private static SessionBeanInfo broker(Path ejb, String serviceRefs) throws Exception {
        WebModuleDeployer.write(ejb, "META-INF/ejb-jar.xml", "<ejb-jar xmlns='http://java.sun.com/xml/ns/j2ee' version='2.1'><enterprise-beans>"
                + "<session><ejb-name>Broker</ejb-name>" + serviceRefs + "</session></enterprise-beans></ejb-jar>");
        SessionBeanInfo beanInfo = new SessionBeanInfo("Broker", QuoteBean.class, new ModuleInfo(new EJBModule(new FileArchive(ejb.toFile()))),
                SessionType.STATELESS);
        beanInfo.getServiceRefs().addAll(ejbJar(beanInfo).getSession().get(0).serviceRef);
        return beanInfo;
    }

    private static EjbJarType ejbJar(SessionBeanInfo beanInfo) throws Exception {
        return (EjbJarType) new DeploymentDescriptorFile("META-INF/ejb-jar.xml", "jeus.xml.binding.j2ee")
                .getDeploymentDescriptor(beanInfo.getModuleInfo().getModule().getRootArchive());
    }

    /** The provider's processServiceRefs of the bean's module, as the container calls it. */
    private static boolean processServiceRefs(EWSProvider provider, SessionBeanInfo beanInfo) throws Exception {
        EJBModule ejbModule = (EJBModule) beanInfo.getModuleInfo().getModule();
        return provider.processServiceRefs(ejbModule, false, false, beanInfo.getModuleInfo().getJeusEjbDd(), ejbJar(beanInfo),
                beanInfo, ejbModule.getRootArchive());
    }

    /**
     * Has the provider process two service-refs of a bean of an EJB module without a client DD,
     * binds the pairs it leaves on the bean as the container does, and checks the service each
     * lookup gives while the quote endpoint runs.
     */
    static void checkEjbServiceRefs(EWSProvider provider, Path module, EWSProviderImplTest.ServiceCheck check) throws Exception {
        WebEngine quote = WebModuleDeployer.deployScanned(Files.createTempDirectory("quote-web"), QuoteEndpoint.class);
        Path ejb = module.resolve("broker-ejb");
        EWSProviderImplTest.refFiles(ejb, WebModuleDeployer.base(quote) + "/QuoteService");
        SessionBeanInfo beanInfo = broker(ejb, EWSProviderImplTest.MAPPED_REF + EWSProviderImplTest.MAPPED_REF.replace("service/quote", "service/quote2"));
        DeploymentContext.setCurrentContext(new DeploymentContext(null, beanInfo.getModuleInfo().getModule(), beanInfo.getModuleInfo().getModule().getRootArchive()));
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { ejb.toUri().toURL() }, original)) {
            assertTrue(processServiceRefs(provider, beanInfo));
            assertEquals(2, beanInfo.getServiceRefPairs().size());
            thread.setContextClassLoader(loader);
            for (Object each : beanInfo.getServiceRefPairs()) {
                ServiceRefPair pair = (ServiceRefPair) each;
                ServiceRefDeployer.bindServiceRef(new InitialContext(), "java:comp/env/", pair, loader);
                check.check((javax.xml.rpc.Service) new InitialContext().lookup("java:comp/env/" + pair.getServiceRefName()));
            }
        } finally {
            thread.setContextClassLoader(original);
            DeploymentContext.setCurrentContext(null);
            quote.stop();
        }
    }

    @Test
    void serviceRefsOfAnEjbModuleAreBoundToWorkingServices() throws Exception {
        checkEjbServiceRefs(provider, module, service -> assertEquals("EJB=42", ((Quote) service.getPort(Quote.class)).getQuote("EJB")));

        SessionBeanInfo missing = broker(module.resolve("missing-ejb.jar"), ServiceRefDeploymentTest.REF.replace("Quote.wsdl", "Missing.wsdl"));
        IOException refused = assertThrows(IOException.class, () -> processServiceRefs(provider, missing));
        assertTrue(refused.getMessage().startsWith("cannot read the WSDL META-INF/wsdl/Missing.wsdl of service/quote"), refused.getMessage());
    }

    @Test
    void instanceResolverInjectsTheContextOnceItHasABean() throws Exception {
        EJBWSWebServiceContext context = new EJBWSWebServiceContext();
        new EJBEndpointInstanceResolver<Object>().start(context);
        GreeterBean bean = new GreeterBean();
        new EJBEndpointInstanceResolver<Object>(bean).start(context);
        Field field = GreeterBean.class.getDeclaredField("context");
        field.setAccessible(true);
        assertNotNull(field.get(bean));
    }

    @javax.jws.WebService
    public static class NotStateless {
    }

    @Test
    void webServiceBeanThatIsNotStatelessIsRefused() throws Exception {
        SessionBeanInfo beanInfo = new SessionBeanInfo("NotStateless", NotStateless.class,
                new ModuleInfo(new EJBModule(new FileArchive(module.toFile()))), SessionType.STATELESS);
        assertThrows(InvalidAnnotationException.class, () -> provider.isWebServiceEndpoint(beanInfo));
        assertFalse(new EWSProviderImpl().isServiceEndpoint(new Object()));
    }
}
