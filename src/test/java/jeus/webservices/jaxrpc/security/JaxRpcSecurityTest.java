/*
 * Checks that the security settings of client and server descriptors turn into WS-Security handler
 * chains that work together. read and securedClient are public so other tests can build descriptor
 * objects from XML. clientChain and serverChain turn the handler descriptors produced by the two
 * security generators into HandlerInfo lists. The test passes a SOAP request through the client
 * chain first and then through the server chain, and the password callback class decides whether
 * the server accepts the token.
 */
package jeus.webservices.jaxrpc.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.stream.StreamSource;

import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import example.rpc.Passwords;
import jeus.webservices.descriptor.j2ee.client.Handler;
import jeus.webservices.descriptor.j2ee.client.InitParam;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.jeusDD.SecurityType;
import jeus.xml.binding.jeusDD.WebserviceSecurityType;
import jeus.xml.binding.util.JAXBContextFactory;

import org.junit.jupiter.api.Test;

public class JaxRpcSecurityTest {

    /**
     * Uses the declared-type unmarshal, so any root element name is read as the given type, and
     * getValue unwraps the JAXBElement.
     */
    public static <T> T read(String xml, Class<T> type) throws Exception {
        return JAXBContextFactory.getContext("jeus.xml.binding.jeusDD").createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }

    /** A client DD entry whose port sends a username token of alice. */
    public static ServiceClient securedClient(Class<?> passwords) throws Exception {
        // The caller supplies the password callback class, so tests can build a matching or a
        // mismatching sender from one method.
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

    /**
     * Builds a SOAP request whose body is a getQuote element holding IBM. A new context is made
     * per scenario, so the good and bad runs share no headers.
     */
    private static SOAPMessageContext request() throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        message.getSOAPBody().addChildElement("getQuote", "q", "http://example/rpc").addTextNode("IBM");
        SOAPMessageContext context = new SOAPMessageContext();
        context.setMessage(message);
        return context;
    }

    /**
     * ClientSecurityGenerator adds handler descriptors to an empty ServiceRef. Each handler must
     * apply to QuotePort, and its init params become the HandlerInfo config map, with no headers.
     */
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

    private static List<HandlerInfo> serverChain() throws Exception {
        List<PortComponentHandlerType> handlers = new ArrayList<PortComponentHandlerType>();
        // The server side expects a UsernameToken and checks it with the Passwords callback class.
        ServerSecurityGenerator.configSecurityHandler(handlers, read("<security><request-receiver>"
                + "<action-list>UsernameToken</action-list><password-callback-class>" + Passwords.class.getName()
                + "</password-callback-class></request-receiver></security>", SecurityType.class));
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
        // The client chain adds a security header that carries the username alice.
        assertTrue(new HandlerChainImpl(clientChain(Passwords.class)).handleRequest(good));
        assertTrue(good.getMessage().getSOAPHeader().getTextContent().contains("alice"));
        // The same context, now carrying that header, passes through the server chain.
        assertTrue(new HandlerChainImpl(serverChain()).handleRequest(good));

        SOAPMessageContext bad = request();
        // The sender's callback is Passwords.Wrong while the server checks with Passwords, so the
        // server chain rejects the request with a JAXRPCException.
        new HandlerChainImpl(clientChain(Passwords.Wrong.class)).handleRequest(bad);
        assertThrows(JAXRPCException.class, () -> new HandlerChainImpl(serverChain()).handleRequest(bad));
    }
}
