package jeus.webservices.jaxrpc.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.stream.StreamSource;

import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import example.rpc.Clerk;
import example.rpc.Passwords;
import example.rpc.Quote;
import example.rpc.QuoteServant;
import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.WebModule;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.descriptor.j2ee.client.Handler;
import jeus.webservices.descriptor.j2ee.client.InitParam;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.jeusDD.SecurityType;
import jeus.xml.binding.jeusDD.WebserviceSecurityType;
import jeus.xml.binding.util.JAXBContextFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JaxRpcSecurityTest {

    private static final String RECEIVER = "<security><request-receiver><action-list>UsernameToken</action-list>"
            + "<password-callback-class>" + Passwords.class.getName() + "</password-callback-class></request-receiver></security>";

    @TempDir
    Path module;

    public static <T> T read(String xml, Class<T> type) throws Exception {
        return JAXBContextFactory.getContext("jeus.xml.binding.jeusDD").createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }

    /** A client DD entry whose port sends a username token of alice. */
    public static ServiceClient securedClient(Class<?> passwords) throws Exception {
        PortInfo port = new PortInfo();
        port.setWsdlPort(new javax.xml.namespace.QName("http://example/rpc", "QuotePort"));
        port.setServiceEndpointInterface("example.rpc.Quote");
        port.setSecurity(read("<security><request-sender><action-list>UsernameToken</action-list><user>alice</user>"
                + "<password-callback-class>" + passwords.getName() + "</password-callback-class>"
                + "</request-sender></security>", WebserviceSecurityType.class));
        ServiceClient client = new ServiceClient();
        client.getPortInfoList().add(port);
        return client;
    }

    private static SOAPMessageContext request() throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        message.getSOAPBody().addChildElement("getQuote", "q", "http://example/rpc").addChildElement("symbol").addTextNode("IBM");
        SOAPMessageContext context = new SOAPMessageContext();
        context.setMessage(message);
        return context;
    }

    private static List<HandlerInfo> clientChain(Class<?> passwords) throws Exception {
        ServiceRef serviceRef = new ServiceRef();
        ClientSecurityGenerator.configSecurityHandler(serviceRef, securedClient(passwords));
        List<HandlerInfo> chain = new ArrayList<HandlerInfo>();
        for (Handler handler : serviceRef.getHandlers()) {
            assertEquals("QuotePort", handler.getPortNames().get(0));
            Map<String, String> config = new HashMap<String, String>();
            for (InitParam param : handler.getInitParams()) {
                config.put(param.getParamName(), param.getParamValue());
            }
            chain.add(new HandlerInfo(Class.forName(handler.getHandlerClass()), config, null));
        }
        return chain;
    }

    private static List<HandlerInfo> serverChain(String security) throws Exception {
        List<PortComponentHandlerType> handlers = new ArrayList<PortComponentHandlerType>();
        ServerSecurityGenerator.configSecurityHandler(handlers, read(security, SecurityType.class));
        List<HandlerInfo> chain = new ArrayList<HandlerInfo>();
        for (PortComponentHandlerType handler : handlers) {
            Map<String, String> config = new HashMap<String, String>();
            for (ParamValueType param : handler.getInitParam()) {
                config.put(param.getParamName().getValue(), param.getParamValue().getValue());
            }
            chain.add(new HandlerInfo(Class.forName(handler.getHandlerClass().getValue()), config, null));
        }
        return chain;
    }

    @Test
    void serverChainChecksTheClientsUsernameToken() throws Exception {
        SOAPMessageContext good = request();
        assertTrue(new HandlerChainImpl(clientChain(Passwords.class)).handleRequest(good));
        assertTrue(good.getMessage().getSOAPHeader().getTextContent().contains("alice"));
        assertTrue(new HandlerChainImpl(serverChain(RECEIVER)).handleRequest(good));

        SOAPMessageContext bad = request();
        new HandlerChainImpl(clientChain(Passwords.Wrong.class)).handleRequest(bad);
        assertThrows(JAXRPCException.class, () -> new HandlerChainImpl(serverChain(RECEIVER)).handleRequest(bad));

        // a server that stamps and signs its responses twice leaves the requests to the receiver
        assertTrue(new HandlerChainImpl(serverChain("<security><response-sender><action-list>Timestamp Signature Signature"
                + "</action-list><signature-infos><signature-info/><signature-info/></signature-infos></response-sender></security>"))
                .handleRequest(request()));
    }

    /** The text with a copy of its part from..to for the clerk port, which has its own port type, binding, SEI and servlet. */
    private static String withClerk(String text, String from, String to) {
        int start = text.indexOf(from);
        int end = text.indexOf(to, start) + to.length();
        return text.substring(0, end) + text.substring(start, end).replaceAll("([\".:>])Quote(\"|<|Port|Component|Servlet)", "$1Clerk$2")
                + text.substring(end);
    }

    private static String rpc(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/rpc", file)), StandardCharsets.UTF_8);
    }

    /** Posts the quote request, with alice's username token when passwords are given, and reads the answer or the fault. */
    private static String post(String address, Class<?> passwords) throws Exception {
        SOAPMessageContext context = request();
        if (passwords != null) {
            new HandlerChainImpl(clientChain(passwords)).handleRequest(context);
        }
        SOAPBody body = SOAPConnectionFactory.newInstance().createConnection().call(context.getMessage(), address).getSOAPBody();
        return body.hasFault() ? body.getFault().getFaultString() : body.getTextContent();
    }

    @Test
    void eachPortOfAWebServiceKeepsItsOwnSecurityOverHttp() throws Exception {
        WebModuleDeployer.write(module, "WEB-INF/web.xml", String.format(WebModuleDeployer.WEB_APP_25, "",
                "<servlet><servlet-name>QuoteServlet</servlet-name><servlet-class>example.rpc.QuoteServant</servlet-class></servlet>"
                + "<servlet><servlet-name>ClerkServlet</servlet-name><servlet-class>example.rpc.Clerk$Servant</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>QuoteServlet</servlet-name><url-pattern>/QuoteService</url-pattern></servlet-mapping>"
                + "<servlet-mapping><servlet-name>ClerkServlet</servlet-name><url-pattern>/ClerkService</url-pattern></servlet-mapping>"));
        WebModuleDeployer.write(module, "WEB-INF/webservices.xml", withClerk(rpc("webservices.xml").replace("META-INF", "WEB-INF")
                .replace("<ejb-link>QuoteBean</ejb-link>", "<servlet-link>QuoteServlet</servlet-link>"), "<port-component>", "</port-component>"));
        WebModuleDeployer.write(module, "WEB-INF/wsdl/Quote.wsdl", withClerk(withClerk(rpc("Quote.wsdl"), "<portType", "</binding>"), "<port name", "</port>"));
        WebModuleDeployer.write(module, "WEB-INF/quote-mapping.xml", withClerk(withClerk(rpc("quote-mapping.xml"),
                "<port-mapping>", "</port-mapping>"), "<service-endpoint-interface-mapping>", "</service-endpoint-interface-mapping>"));
        WebModuleDeployer.write(module, "WEB-INF/jeus-webservices-dd.xml", rpc("jeus-webservices-dd.xml").replace("</port>",
                "</port><port><port-component-name>ClerkComponent</port-component-name>" + RECEIVER + "</port>"));
        WebModuleDeployer.classes(module, Quote.class, QuoteServant.class, Clerk.class, Clerk.Servant.class);
        WebEngine engine = WebModuleDeployer.deployJaxrpc(new WebModule(new FileArchive(module.toFile())));
        try {
            String clerk = WebModuleDeployer.base(engine) + "/ClerkService";
            assertEquals("IBM=7", post(clerk, Passwords.class));
            assertTrue(post(clerk, Passwords.Wrong.class).contains("security processing failed"));
            assertTrue(post(clerk, null).contains("does not contain required Security header"));
            assertEquals("IBM=7", post(WebModuleDeployer.base(engine) + "/QuoteService", null));
        } finally {
            engine.stop();
        }
    }
}
