/*
 * Bridges a JAX-WS message-mode provider call to a JAX-RPC tie running in the web container.
 * invoke wraps the incoming SOAPMessage in a JAX-RPC SOAPMessageContext. It binds that context and
 * the servlet request to the endpoint context of the Implementor stored on the request, and copies
 * the JAX-WS context properties across. The tie then handles the message in place. The same
 * context yields the reply, or null for one-way operations, and the endpoint context is cleared in
 * the finally block on every path.
 */
package jeus.webservices.jaxrpc.server.http.servlet;

import com.sun.xml.rpc.client.HandlerChainImpl;
import com.sun.xml.rpc.server.http.Implementor;
import com.sun.xml.rpc.server.http.ServletEndpointContextImpl;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.Stub;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxrpc.server.TieBase;

@WebServiceProvider
@ServiceMode(value = Service.Mode.MESSAGE)
public class JAXRPCProvider implements Provider<SOAPMessage> {

    /**
     * Injected by the JAX-WS runtime; invoke reads the per-request message context from it.
     */
    @Resource
    private WebServiceContext wsContext;

    public SOAPMessage invoke(SOAPMessage request) {
        SOAPMessageContext messageContext = new SOAPMessageContext();
        messageContext.setMessage(request);
        MessageContext msgContext = wsContext.getMessageContext();
        HttpServletRequest httpServletRequest = (HttpServletRequest) msgContext.get(MessageContext.SERVLET_REQUEST);
        // The Implementor is read from a servlet request attribute. If it is missing, the failure
        // happens before the try block and is not wrapped into WebServiceException.
        Implementor implementor = (Implementor) httpServletRequest.getAttribute(Implementor.class.getName());
        ServletEndpointContextImpl endpointContext = implementor.getContext();
        try {
            endpointContext.setMessageContext(messageContext);
            endpointContext.setHttpServletRequest(httpServletRequest);

            // Copy JAX-WS context properties, mapping standard keys to their JAX-RPC equivalents
            Set<String> keys = msgContext.keySet();
            for (String key : keys) {
                Object value = msgContext.get(key);
                logger.finest("[JAX-RPC][JAXRPCProvider] " + key + "=" + value);
                if (key.equals(BindingProvider.ENDPOINT_ADDRESS_PROPERTY)) {
                    messageContext.setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, value);
                } else if (key.equals(BindingProvider.SESSION_MAINTAIN_PROPERTY)) {
                    messageContext.setProperty(Stub.SESSION_MAINTAIN_PROPERTY, value);
                } else if (key.equals(BindingProvider.USERNAME_PROPERTY)) {
                    messageContext.setProperty(Stub.USERNAME_PROPERTY, value);
                } else if (key.equals(BindingProvider.PASSWORD_PROPERTY)) {
                    messageContext.setProperty(Stub.PASSWORD_PROPERTY, value);
                } else {
                    messageContext.setProperty(key, value);
                }
            }

            TieBase tie = (TieBase) implementor.getTie();
            // Must run before handle, because it is the only step here that records the opcode on
            // the tie.
            setInvocationMethod(messageContext, tie);
            // The tie works on messageContext directly, so the reply is read back from this same
            // object.
            tie.handle(messageContext);

            // A one-way operation returns null, so no response message is produced.
            if (checkMessageContextProperty(messageContext, "com.sun.xml.rpc.server.OneWayOperation")) {
                return null;
            }

            SOAPMessage reply = messageContext.getMessage();
            // Writes pending edits into the message only when it reports they exist.
            if (reply.saveRequired()) {
                reply.saveChanges();
            }
            return reply;
        } catch (Exception ex) {
            throw new WebServiceException(ex);
        } finally {
            endpointContext.clear();
        }
    }

    /**
     * Resolves no Method: it computes the request's opcode and stores it on the tie only when the
     * tie has at least one handler. With a null or empty chain the tie is left unchanged.
     */
    private void setInvocationMethod(SOAPMessageContext messageContext, TieBase tie) throws ClassNotFoundException,
            NoSuchMethodException {
        HandlerChainImpl handlerChain = tie.getHandlerChain();
        if (hasNonEmptyHandlerChain(handlerChain)) {
            int opCode = tie.getOpcodeForRequestMessage(messageContext.getMessage());
            tie.setOpCode(opCode);
        }
    }

    /**
     * True only for a non-null chain that holds at least one handler.
     */
    private boolean hasNonEmptyHandlerChain(HandlerChain chain) {
        if (chain != null && !chain.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * True only when the property is a String equal to "true" ignoring case. A missing property
     * gives false.
     */
    private boolean checkMessageContextProperty(SOAPMessageContext messageContext, String property) {
        String prop = (String) messageContext.getProperty(property);
        if ((prop != null) && prop.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static final String className = JAXRPCProvider.class.getName();

    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
}
