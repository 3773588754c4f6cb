package jeus.webservices.spi;

import static jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.tools.ToolProvider;

import example.axis.Calculator;
import example.rpc.Quote;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.ejb.SessionType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.WebEngine;
import jeus.util.LicenseException;
import jeus.webservices.deploy.service.ServiceGenerator;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;
import jeus.webservices.server.AxisWebEndpointTest;
import jeus.webservices.server.http.WebservicesContextListener;
import jeus.webservices.server.http.WebservicesServlet;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The deployment provider on the Axis path: run in a fork with -Djeus.webservices.jaxrpc.axis=true. */
class AxisPathProviderTest {

    @TempDir
    Path module;

    private final EWSProvider provider = new EWSProviderImpl();

    @Test
    void axisWebModuleIsRefusedByTheLicenceAndServedBehindIt() throws Exception {
        assertFalse(EWSProviderImpl.IS_JAXRPC_RI);
        AxisWebEndpointTest.writeModule(module, null);
        WebModule webModule = new WebModule(new FileArchive(module.toFile()));
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        assertThrows(LicenseException.class, () -> provider.preDeploy(webModule, context, false, false));

        // behind the check: the work of deployWebservices
        WebservicesType webservicesDD = (WebservicesType) new WebservicesDeploymentDescriptorFile("WEB-INF")
                .getDeploymentDescriptor(webModule.getRootArchive());
        context.getServiceEndpointInterfaceMap().put("calc", Calculator.class.getName());
        context.getWebAppDesc().getServletDescriptor("calc").setServletClass(WebservicesServlet.class.getName());
        ServiceGenerator generator = new ServiceGenerator(context.getMBean(), webModule.getRootArchive(), context.getContextLoader(),
                ServiceGenerator.WEB_MODULE, false, false, context, null);
        generator.getGenContext().setWebStdDD(context.getWebAppDesc().getWebApp());
        generator.generate(webservicesDD);
        ListenerDescriptor listener = new ListenerDescriptor();
        listener.setListenerClass(WebservicesContextListener.class.getName());
        context.getWebAppDesc().addListenerDescriptor(listener);
        context.setAttribute("jeus.ws.pair", generator.getGenContext().getWebservicesDDPair());
        engine.start();
        try {
            String answer = AxisWebEndpointTest.read(AxisWebEndpointTest.post(new URL(WebModuleDeployer.base(engine) + "/Calculator")).getInputStream());
            assertTrue(answer.contains(">5</addReturn>"), answer);
        } finally {
            engine.stop();
        }
    }

    @Test
    void axisEjbEndpointIsRefusedByTheLicenceAndAnswersBehindIt() throws Exception {
        Path ejb = module.resolve("calc-ejb.jar");
        write(ejb, "META-INF/webservices.xml", "<webservices xmlns='http://java.sun.com/xml/ns/j2ee' version='1.1'>"
                + "<webservice-description><webservice-description-name>CalculatorWS</webservice-description-name>"
                + "<wsdl-file>META-INF/wsdl/Calculator.wsdl</wsdl-file>"
                + "<port-component><port-component-name>CalculatorComponent</port-component-name>"
                + "<wsdl-port xmlns:c='http://example/axis'>c:Calculator</wsdl-port>"
                + "<service-endpoint-interface>example.axis.ejb.Calculator</service-endpoint-interface>"
                + "<service-impl-bean><ejb-link>CalcBean</ejb-link></service-impl-bean></port-component>"
                + "</webservice-description></webservices>");
        write(ejb, "META-INF/jeus-webservices-dd.xml", "<jeus-webservices-dd><ejb-context-path>calcCtx</ejb-context-path><service>"
                + "<webservice-description-name>CalculatorWS</webservice-description-name><port>"
                + "<port-component-name>CalculatorComponent</port-component-name><ejb-endpoint-url>/Calc</ejb-endpoint-url>"
                + "</port></service></jeus-webservices-dd>");
        write(ejb, "META-INF/wsdl/Calculator.wsdl", new String(Files.readAllBytes(Paths.get("src/test/resources/axis/Calculator.wsdl")),
                StandardCharsets.UTF_8));
        // the bean lies in its module folder alone
        write(ejb, "example/axis/ejb/CalcBean.java", "package example.axis.ejb; public class CalcBean { public int add(int a, int b) { return a + b; } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, ejb.resolve("example/axis/ejb/CalcBean.java").toString()));
        EJBModule ejbModule = new EJBModule(new FileArchive(ejb.toFile()));
        ejbModule.setClassLoader(new URLClassLoader(new URL[] { ejb.toUri().toURL() }, getClass().getClassLoader()));
        ModuleInfo moduleInfo = new ModuleInfo(ejbModule);
        assertThrows(LicenseException.class, () -> provider.preDeploy(ejbModule, moduleInfo, false, false));

        // behind the check: the tie, and the descriptors read again
        new ServiceGenerator(ejbModule, ejbModule.getRootArchive(), ejbModule.getAppClassLoader(), ServiceGenerator.EJB_MODULE,
                false, false, null, moduleInfo).generate();
        moduleInfo.setWebservicesPair(WebservicesPair.makeNewPair("META-INF", ejbModule.getRootArchive()));

        SessionBeanInfo beanInfo = new SessionBeanInfo("CalcBean", ejbModule.getClassLoader().loadClass("example.axis.ejb.CalcBean"),
                moduleInfo, SessionType.STATELESS);
        beanInfo.setServiceEndpointClassName("example.axis.ejb.Calculator");
        StatelessSessionContainer container = new StatelessSessionContainer(beanInfo);
        assertTrue(provider.registerEJBEndpoint(container));
        assertFalse(provider.addInterceptor(container, container.getInterceptors()));
        WebEngine engine = WebModuleDeployer.deployScanned(module.resolve("web"));
        try {
            URL url = new URL("http://127.0.0.1:" + engine.getPort() + "/calcCtx/Calc");
            assertTrue(AxisWebEndpointTest.read(AxisWebEndpointTest.post(url).getInputStream()).contains(">5</addReturn>"));
            assertTrue(AxisWebEndpointTest.read(new URL(url + "?wsdl").openStream()).contains("name=\"add\""));
            DeploymentContext.setCurrentContext(new DeploymentContext(null, ejbModule, null));
            provider.unregisterEJBEndpoint(beanInfo);
            assertEquals(404, AxisWebEndpointTest.post(url).getResponseCode());
        } finally {
            DeploymentContext.setCurrentContext(null);
            engine.stop();
        }
    }

    @Test
    void serviceRefsOfWebAndEjbModulesGetAxisStubs() throws Exception {
        EWSProviderImplTest.ServiceCheck check = service -> {
            assertTrue(service instanceof org.apache.axis.client.Service, service.getClass().getName());
            assertEquals("AXIS=42", ((Quote) service.getPort(Quote.class)).getQuote("AXIS"));
        };
        EWSProviderImplTest.checkWebServiceRef(provider, module.resolve("web"), check);
        EJBEndpointProviderTest.checkEjbServiceRefs(provider, module, check);
    }
}
