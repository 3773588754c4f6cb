package jeus.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import jeus.webservices.deploy.service.ServiceGenerator;
import jeus.webservices.server.http.WebservicesContextListener;
import jeus.webservices.server.http.WebservicesServlet;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AxisWebEndpointTest {

    @TempDir
    Path module;

    public static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    private void writeModule(String tieClass) throws Exception {
        writeModule(module, tieClass);
    }

    /** A web module whose servlet calc is the Axis endpoint of the calculator port. */
    public static void writeModule(Path module, String tieClass) throws Exception {
        WebModuleDeployer.write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "",
                "<servlet><servlet-name>calc</servlet-name><servlet-class>example.axis.Calculator</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>calc</servlet-name><url-pattern>/Calculator</url-pattern></servlet-mapping>"));
        WebModuleDeployer.write(module, "WEB-INF/webservices.xml", "<webservices xmlns='http://java.sun.com/xml/ns/j2ee' version='1.1'>"
                + "<webservice-description><webservice-description-name>CalculatorWS</webservice-description-name>"
                + "<wsdl-file>WEB-INF/wsdl/Calculator.wsdl</wsdl-file>"
                + "<port-component><port-component-name>CalculatorComponent</port-component-name>"
                + "<wsdl-port xmlns:c='http://example/axis'>c:Calculator</wsdl-port>"
                + "<service-endpoint-interface>example.axis.Calculator</service-endpoint-interface>"
                + "<service-impl-bean><servlet-link>calc</servlet-link></service-impl-bean></port-component>"
                + "</webservice-description></webservices>");
        WebModuleDeployer.write(module, "WEB-INF/jeus-webservices-dd.xml", "<jeus-webservices-dd><service>"
                + "<webservice-description-name>CalculatorWS</webservice-description-name><port>"
                + "<port-component-name>CalculatorComponent</port-component-name>"
                + (tieClass == null ? "" : "<tie-class>" + tieClass + "</tie-class>") + "</port></service></jeus-webservices-dd>");
        WebModuleDeployer.write(module, "WEB-INF/wsdl/Calculator.wsdl", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/test/resources/axis/Calculator.wsdl")), StandardCharsets.UTF_8));
    }

    /** Starts the module as the provider's Axis branch of preDeploy leaves it. */
    private WebEngine start() throws Exception {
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
        return engine;
    }

    /** Posts the SOAP request of add(2, 3). */
    public static HttpURLConnection post(URL url) throws Exception {
        return post(url, EndpointTieTest.ADD);
    }

    private static HttpURLConnection post(URL url, String envelope) throws Exception {
        HttpURLConnection post = (HttpURLConnection) url.openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        post.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = post.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        return post;
    }

    private static void assertServes(WebEngine engine) throws Exception {
            URL url = new URL(WebModuleDeployer.base(engine) + "/Calculator");
            String answer = read(post(url).getInputStream());
            assertTrue(answer.contains(">5</addReturn>"), answer);

            String wsdl = read(new URL(url + "?wsdl").openStream());
            assertTrue(wsdl.contains("name=\"add\"") && wsdl.contains(url.toString()), wsdl);
    }

    @Test
    void tieDeployedByTheListenerAnswersOverHttp() throws Exception {
        writeModule(CalculatorTie.class.getName());
        Path dd = module.resolve("WEB-INF/jeus-webservices-dd.xml");
        WebModuleDeployer.write(module, "WEB-INF/jeus-webservices-dd.xml", read(java.nio.file.Files.newInputStream(dd))
                .replace("<service>", "<service-info-page>The calculator</service-info-page><service>"));
        WebEngine engine = start();
        try {
            assertServes(engine);
            assertEquals("The calculator", read(new URL(WebModuleDeployer.base(engine) + "/Calculator").openStream()));
        } finally {
            engine.stop();
        }
        assertTrue(WebEndpointRegistry.getRegistry().getTiesByUrlPrefix("/app/").isEmpty());
    }

    @Test
    void registryListsTiesWhileEndpointsComeAndGo() throws Exception {
        WebEndpointRegistry registry = WebEndpointRegistry.getRegistry();
        for (int i = 0; i < 1000; i++) {
            registry.register("/race/" + i, null);
        }
        Thread deployer = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                registry.register("/race/x", null);
                registry.unregister("/race/x");
            }
        });
        deployer.start();
        try {
            while (deployer.isAlive()) {
                assertTrue(registry.getTiesByUrlPrefix("/race/").size() >= 1000);
            }
        } finally {
            deployer.join();
            for (int i = 0; i < 1000; i++) {
                registry.unregister("/race/" + i);
            }
        }
    }

    @Test
    void generatedTieServesAndFastDeployKeepsIt() throws Exception {
        writeModule(null);
        FileArchive archive = new FileArchive(module.toFile());
        new ServiceGenerator(null, archive, null, ServiceGenerator.WEB_MODULE, false, false, null, null).generate();
        java.io.File tie = module.resolve("WEB-INF/classes/example/axis/Calculator_TieBinding_Tie.class").toFile();
        assertTrue(tie.isFile());
        String dd = new String(java.nio.file.Files.readAllBytes(module.resolve("WEB-INF/jeus-webservices-dd.xml")), StandardCharsets.UTF_8);
        assertTrue(dd.contains("<tie-class>example.axis.Calculator_TieBinding_Tie</tie-class>"), dd);

        long built = tie.lastModified();
        Thread.sleep(1100);
        new ServiceGenerator(null, archive, null, ServiceGenerator.WEB_MODULE, true, false, null, null).generate();
        assertTrue(tie.lastModified() == built, "fast deploy keeps the valid tie");

        WebEngine engine = start();
        try {
            assertServes(engine);
        } finally {
            engine.stop();
        }
    }

    /** A document/literal wrapped WSDL of the calculator port whose operations each take a and b; its tie is only generated. */
    private static String wrappedWsdl(String... operations) {
        StringBuilder types = new StringBuilder();
        StringBuilder messages = new StringBuilder();
        StringBuilder portType = new StringBuilder();
        StringBuilder binding = new StringBuilder();
        for (String operation : operations) {
            types.append("<xsd:element name='" + operation + "'><xsd:complexType><xsd:sequence><xsd:element name='a' type='xsd:int'/>"
                    + "<xsd:element name='b' type='xsd:int'/></xsd:sequence></xsd:complexType></xsd:element><xsd:element name='" + operation
                    + "Response'><xsd:complexType><xsd:sequence><xsd:element name='" + operation + "Return' type='xsd:int'/>"
                    + "</xsd:sequence></xsd:complexType></xsd:element>");
            messages.append("<message name='" + operation + "Request'><part name='parameters' element='tns:" + operation + "'/></message>"
                    + "<message name='" + operation + "Response'><part name='parameters' element='tns:" + operation + "Response'/></message>");
            portType.append("<operation name='" + operation + "'><input message='tns:" + operation + "Request'/><output message='tns:"
                    + operation + "Response'/></operation>");
            binding.append("<operation name='" + operation + "'><soap:operation soapAction=''/><input><soap:body use='literal'/></input>"
                    + "<output><soap:body use='literal'/></output></operation>");
        }
        return "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
                + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='http://example/axis' targetNamespace='http://example/axis'>"
                + "<types><xsd:schema targetNamespace='http://example/axis'>" + types + "</xsd:schema></types>" + messages
                + "<portType name='Calculator'>" + portType + "</portType><binding name='Calculator_WrappedBinding' type='tns:Calculator'>"
                + "<soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>" + binding + "</binding>"
                + "<service name='CalculatorService'><port name='Calculator' binding='tns:Calculator_WrappedBinding'>"
                + "<soap:address location='http://localhost:8088/app/Calculator'/></port></service></definitions>";
    }

    @Test
    void documentLiteralWrappedOperationsAnswerThroughTheGeneratedTie() throws Exception {
        writeModule(null);
        WebModuleDeployer.write(module, "WEB-INF/wsdl/Calculator.wsdl", wrappedWsdl("add", "subtract"));
        new ServiceGenerator(null, new FileArchive(module.toFile()), null, ServiceGenerator.WEB_MODULE, false, false, null, null).generate();
        WebEngine engine = start();
        try {
            URL url = new URL(WebModuleDeployer.base(engine) + "/Calculator");
            String[][] answers = { { "add", "5" }, { "subtract", "-1" } };
            for (String[] expected : answers) {
                String answer = read(post(url, EndpointTieTest.ADD.replace(" soapenv:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'", "")
                        .replace("add", expected[0])).getInputStream());
                assertTrue(answer.contains(">" + expected[1] + "</" + expected[0] + "Return>"), answer);
            }
        } finally {
            engine.stop();
        }
    }
}
