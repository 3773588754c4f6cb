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

import javax.ejb.Stateless;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.ws.Service;

import example.rpc.Quote;
import example.rpc.QuoteServant;
import example.web.Hello;
import example.web.HelloService;
import jeus.deploy.archivist.FileArchive;
import jeus.ejb.SessionType;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.WebEngine;
import jeus.util.LicenseException;
import jeus.webservices.jaxrpc.client.BasicService;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.deployment.ServletEndpointPreDeployProcessor;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCContextListener;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCServlet;
import jeus.webservices.jaxws.transport.http.servlet.WSServletContextListener;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The deployment provider as the host calls it, for web modules and application clients. */
class EWSProviderImplTest {

    static final String RPC = "src/test/resources/rpc/";

    @TempDir
    Path module;

    private final EWSProvider provider = new EWSProviderImpl();

    private static String text(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void jaxwsWebModuleIsInspectedThenRefusedByTheLicence() throws Exception {
        write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "", ""));
        WebModuleDeployer.classes(module, Hello.class, HelloService.class);
        WebModule webModule = new WebModule(new FileArchive(module.toFile()));
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        assertThrows(LicenseException.class, () -> provider.preDeploy(webModule, context, false, false));
        assertEquals(1, context.getWebAppDesc().getServletDescriptors().size(), "the scan added the endpoint's servlet");

        // behind the check: what preDeploy does next, with the implementors the inspection described
        Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
        for (ServletDescriptor servlet : context.getWebAppDesc().getServletDescriptors().values()) {
            classMap.put(servlet.getServletName(), context.getContextLoader().loadClass(servlet.getInitParamValue("ServiceImplementationBean")));
        }
        context.setAttribute("JAXWSImplementorClasses", classMap);
        ListenerDescriptor listener = new ListenerDescriptor();
        listener.setListenerClass(WSServletContextListener.className);
        context.getWebAppDesc().addListenerDescriptor(listener);
        engine.start();
        try {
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
        write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "",
                "<servlet><servlet-name>QuoteServlet</servlet-name><servlet-class>example.rpc.QuoteServant</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>QuoteServlet</servlet-name><url-pattern>/QuoteService</url-pattern></servlet-mapping>"));
        write(module, "WEB-INF/webservices.xml", text(Paths.get(RPC, "webservices.xml")).replace("META-INF", "WEB-INF")
                .replace("<ejb-link>QuoteBean</ejb-link>", "<servlet-link>QuoteServlet</servlet-link>"));
        write(module, "WEB-INF/wsdl/Quote.wsdl", text(Paths.get(RPC, "Quote.wsdl")));
        write(module, "WEB-INF/quote-mapping.xml", text(Paths.get(RPC, "quote-mapping.xml")));
        write(module, "WEB-INF/jeus-webservices-dd.xml", text(Paths.get(RPC, "jeus-webservices-dd.xml")).replace("<port>",
                "<wsdl-publish><file-publish><server-url>http://published.example</server-url><publish-path>"
                + publish.toUri() + "</publish-path></file-publish></wsdl-publish><port>"));
        WebModuleDeployer.classes(module, Quote.class, QuoteServant.class);
        return new WebModule(new FileArchive(module.toFile()));
    }

    static String call(String address, String symbol) throws Exception {
        Call call = new BasicService(new QName("http://example/rpc", "QuoteService")).createCall();
        call.setTargetEndpointAddress(address);
        call.setOperationName(new QName("http://example/rpc", "getQuote"));
        call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, "");
        call.addParameter("symbol", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        return (String) call.invoke(new Object[] { symbol });
    }

    @Test
    void jaxrpcWebModuleIsRedescribedThenRefusedByTheLicence() throws Exception {
        Path publish = module.resolveSibling(module.getFileName() + "-published");
        WebModule webModule = jaxrpcWebModule(publish);
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        assertThrows(LicenseException.class, () -> provider.preDeploy(webModule, context, false, false));
        assertEquals(JAXRPCServlet.className, context.getWebAppDesc().getServletDescriptor("QuoteServlet").getServletClass());

        // behind the check: the ties, the listener, the start
        PreDeployProcessor processor = new ServletEndpointPreDeployProcessor(webModule, null);
        assertTrue(processor.loadDescriptors());
        processor.generateService(context.getContextLoader(), false);
        ListenerDescriptor listener = new ListenerDescriptor();
        listener.setListenerClass(JAXRPCContextListener.className);
        context.getWebAppDesc().addListenerDescriptor(listener);
        engine.start();
        try {
            assertEquals("IBM=7", call(WebModuleDeployer.base(engine) + "/QuoteService", "IBM"));
            assertTrue(text(publish.resolve("Quote.wsdl")).contains("http://published.example/app/QuoteService"));
        } finally {
            engine.stop();
        }
    }

    @WebService
    @Stateless
    public static class StatelessEndpoint {
    }

    @Test
    void webServiceEndpointsAndTheWsitTransactionManager() throws Exception {
        ModuleInfo moduleInfo = new ModuleInfo(new jeus.management.j2ee.EJBModule(new FileArchive(module.toFile())));
        assertTrue(provider.isWebServiceEndpoint(new SessionBeanInfo("Bean", StatelessEndpoint.class, moduleInfo, SessionType.STATELESS)));
        SessionBeanInfo jaxrpcBean = new SessionBeanInfo("Rpc", QuoteServant.class, moduleInfo, SessionType.STATELESS);
        assertTrue(!provider.isWebServiceEndpoint(jaxrpcBean));
        jaxrpcBean.setServiceEndpointClassName(Quote.class.getName());
        assertTrue(provider.isWebServiceEndpoint(jaxrpcBean));
        assertSame(jeus.webservices.wsit.ws.tx.common.TransactionManager.getInstance(), provider.getWSITTransactionManager());
    }
}
