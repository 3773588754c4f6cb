/*
 * Adapts a JAX-WS message-mode provider call into a JAX-RPC call that a stateless session bean
 * container dispatches. invoke wraps the incoming SOAPMessage in a JAX-RPC SOAPMessageContext. It
 * binds that context and the servlet request to the endpoint context of the Implementor found on
 * the request, and copies the JAX-WS context properties across. It then resolves the business
 * method from the tie's opcode and hands an InvocationRequest to the container. The context the
 * container returns supplies the reply, or null for one-way operations, and the endpoint context
 * is cleared in the finally block on every path.
 */
package jeus.webservices.jaxrpc.server.http.ejb;

import com.sun.xml.rpc.server.http.Implementor;
import com.sun.xml.rpc.server.http.ServletEndpointContextImpl;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import java.lang.reflect.Method;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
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

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxrpc.server.TieBase;

@WebServiceProvider
@ServiceMode(value = Service.Mode.MESSAGE)
public class JAXRPCProvider implements Provider<SOAPMessage> {

    /**
     * Injected by the JAX-WS runtime; invoke reads the current request's context from it, so it
     * must be set before any call arrives.
     */
    @Resource
    private WebServiceContext wsContext;

    public JAXRPCProvider() {}

    public SOAPMessage invoke(SOAPMessage request) {
        SOAPMessageContext messageContext = new SOAPMessageContext();
        messageContext.setMessage(request);
        MessageContext msgContext = wsContext.getMessageContext();
        // The Implementor and, further down, the bean container are read as attributes of this
        // servlet request. A missing Implementor fails here, before the try block, so that
        // exception is not wrapped into WebServiceException.
        HttpServletRequest httpServletRequest = (HttpServletRequest) msgContext.get(MessageContext.SERVLET_REQUEST);
        Implementor implementor = (Implementor) httpServletRequest.getAttribute(Implementor.class.getName());
        ServletEndpointContextImpl endpointContext = implementor.getContext();
        try {
            // The endpoint context is bound before the container runs so that code inside the call
            // sees this request's message context and servlet request; the finally block unbinds
            // both.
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
                    // Unmatched keys pass through under their JAX-WS names, including the servlet
                    // request entry itself.
                    messageContext.setProperty(key, value);
                }
            }

            StatelessSessionContainer ejbContainer = (StatelessSessionContainer) httpServletRequest
                    .getAttribute(StatelessSessionContainer.class.getName());
            TieBase tie = (TieBase) implementor.getTie();
            // The bean class is set on the tie before getInvocationMethod runs. The same tie is
            // later handed to the container through the request context.
            tie.setBeanClass(ejbContainer.getBeanInfo().getBeanClass());

            Method invocationMethod = getInvocationMethod(messageContext, tie);
            // Only the resolved method is supplied, with null for the other two arguments. The tie
            // and the JAX-RPC message context travel as context entries keyed by TieBase.className
            // and the JAX-RPC MessageContext interface name.
            InvocationRequest invocationRequest = InvocationRequest.create(InvocationType.BUSINESS_METHOD, null, invocationMethod, null);
            invocationRequest.setMethodInterfaceType(MethodInterfaceType.ServiceEndpoint);
            invocationRequest.setContext(TieBase.className, tie);
            invocationRequest.setContext(javax.xml.rpc.handler.MessageContext.class.getName(), messageContext);

            // The reply is read from the context the container returns, which replaces the one
            // created above.
            messageContext = (SOAPMessageContext) ejbContainer.invoke(invocationRequest);

            // A one-way operation returns null, so no response message is produced. The flag is a
            // string property compared with "true" ignoring case.
            if (checkMessageContextProperty(messageContext, "com.sun.xml.rpc.server.OneWayOperation")) {
                return null;
            }

            SOAPMessage reply = messageContext.getMessage();
            // saveChanges runs only when the message reports pending modifications, so edits made
            // during the call are written into the message before it is returned.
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
     * Asks the tie for the opcode of the request message, stores it on the tie, and maps the same
     * opcode to the Method the container will invoke.
     */
    private Method getInvocationMethod(SOAPMessageContext messageContext, TieBase tie) throws ClassNotFoundException,
            NoSuchMethodException {
        int opCode = tie.getOpcodeForRequestMessage(messageContext.getMessage());
        tie.setOpCode(opCode);
        return tie.getMethodForOpcode(opCode);
    }

    /**
     * Returns true only for a String value equal to "true" in any case. A missing property gives
     * false, and a non-String value makes the cast throw ClassCastException.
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
