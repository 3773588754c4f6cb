package jeus.webservices.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Scanner;

import example.axis.Calculator;
import example.axis.CalculatorTie;
import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;
import jeus.webservices.server.http.WebservicesContextListener;
import jeus.webservices.server.http.WebservicesServlet;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AxisWebEndpointTest {

    @TempDir
    Path module;

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    void tieDeployedByTheListenerAnswersOverHttp() throws Exception {
        WebModuleDeployer.write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "",
                "<servlet><servlet-name>calc</servlet-name><servlet-class>example.axis.Calculator</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>calc</servlet-name><url-pattern>/Calculator</url-pattern></servlet-mapping>"));
        WebModuleDeployer.write(module, "WEB-INF/webservices.xml", "<webservices xmlns='http://java.sun.com/xml/ns/j2ee' version='1.1'>"
                + "<webservice-description><webservice-description-name>CalculatorWS</webservice-description-name>"
                + "<port-component><port-component-name>CalculatorComponent</port-component-name>"
                + "<service-impl-bean><servlet-link>calc</servlet-link></service-impl-bean></port-component>"
                + "</webservice-description></webservices>");
        WebModuleDeployer.write(module, "WEB-INF/jeus-webservices-dd.xml", "<jeus-webservices-dd><service>"
                + "<webservice-description-name>CalculatorWS</webservice-description-name><port>"
                + "<port-component-name>CalculatorComponent</port-component-name><tie-class>" + CalculatorTie.class.getName()
                + "</tie-class></port></service></jeus-webservices-dd>");
        WebModule webModule = new WebModule(new FileArchive(module.toFile()));
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        // as the provider's Axis branch of preDeploy does it
        context.getServiceEndpointInterfaceMap().put("calc", Calculator.class.getName());
        context.getWebAppDesc().getServletDescriptors().get("calc").setServletClass(WebservicesServlet.class.getName());
        ListenerDescriptor listener = new ListenerDescriptor();
        listener.setListenerClass(WebservicesContextListener.class.getName());
        context.getWebAppDesc().addListenerDescriptor(listener);
        context.setAttribute(WebservicesContextListener.WEBSERVICES_PAIR, WebservicesPair.makeNewPair("WEB-INF", webModule.getRootArchive()));
        engine.start();
        try {
            URL url = new URL(WebModuleDeployer.base(engine) + "/Calculator");
            HttpURLConnection post = (HttpURLConnection) url.openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            post.setRequestProperty("SOAPAction", "\"\"");
            try (OutputStream out = post.getOutputStream()) {
                out.write(EndpointTieTest.ADD.getBytes(StandardCharsets.UTF_8));
            }
            String answer = read(post.getInputStream());
            assertTrue(answer.contains(">5</addReturn>"), answer);

            String wsdl = read(new URL(url + "?wsdl").openStream());
            assertTrue(wsdl.contains("name=\"add\"") && wsdl.contains(url.toString()), wsdl);
        } finally {
            engine.stop();
        }
        assertTrue(WebEndpointRegistry.getRegistry().getTiesByUrlPrefix("/app/").isEmpty());
    }
}
