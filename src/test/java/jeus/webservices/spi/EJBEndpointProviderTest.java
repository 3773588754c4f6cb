package jeus.webservices.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import example.ejb.Greeter;
import example.ejb.GreeterBean;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.archivist.FileArchive;
import jeus.ejb.BeanContainer;
import jeus.ejb.SessionType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.EJBModule;
import jeus.servlet.engine.WebEngine;
import jeus.util.LicenseException;
import jeus.webservices.jaxws.server.ejb.WSEJBEndpointRegistry;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.EndpointAdapterList;
import jeus.webservices.jaxws.transport.http.ejb.EJBContainer;
import jeus.webservices.jaxws.transport.http.ejb.EJBEndpointDeploymentProcessor;
import jeus.webservices.jaxws.transport.http.ejb.EJBResourceLoader;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EJB endpoints through the deployment provider and the EJB container stand-in. */
class EJBEndpointProviderTest {

    @TempDir
    Path module;

    private final EWSProvider provider = new EWSProviderImpl();

    @Test
    void jaxwsEjbEndpointIsRefusedByTheLicenceAndAnswersBehindIt() throws Exception {
        EJBModule ejbModule = new EJBModule(new FileArchive(module.resolve("greeter-ejb.jar").toFile()));
        module.resolve("greeter-ejb.jar").toFile().mkdirs();
        SessionBeanInfo beanInfo = new SessionBeanInfo("GreeterBean", GreeterBean.class, new ModuleInfo(ejbModule), SessionType.STATELESS);
        StatelessSessionContainer container = new StatelessSessionContainer(beanInfo);
        assertTrue(provider.isWebServiceEndpoint(beanInfo));
        assertTrue(provider.registerEJBEndpoint(container));
        assertTrue(provider.addInterceptor(container, container.getInterceptors()));
        List<BeanContainer> beans = Collections.<BeanContainer>singletonList(container);
        assertThrows(LicenseException.class, () -> provider.postDeploy(ejbModule, beans));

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

            assertTrue(provider.unregisterEJBEndpoint(beanInfo));
            assertThrows(FileNotFoundException.class, () -> wsdl.openStream().close());
        } finally {
            engine.stop();
        }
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
