/*
 * Runs JAX-WS requests for a stateless session bean endpoint by going through the EJB container
 * rather than calling the bean directly. The pipe-level invoke picks the target method and packs
 * the pipe head, packet, context delegate and back channel into an InvocationRequest keyed by
 * class names. It then passes that request to the container. There JAXWSInterceptor puts the
 * Invocation into the packet and runs the pipe head, which leads the runtime back into the Method,
 * Provider or AsyncProvider callbacks here. Each callback takes that Invocation out of the packet,
 * sets its arguments and continues the chain with invokeNext. start must run before requests
 * arrive, since the pipe-level invoke reads the endpoint it stores.
 */
package jeus.webservices.jaxws.server.ejb;

import com.sun.istack.NotNull;
import com.sun.istack.Nullable;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.model.JavaMethod;
import com.sun.xml.ws.api.model.SEIModel;
import com.sun.xml.ws.api.server.AsyncProvider;
import com.sun.xml.ws.api.server.AsyncProviderCallback;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.TransportBackChannel;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;
import com.sun.xml.ws.fault.SOAPFaultBuilder;
import com.sun.xml.ws.resources.ServerMessages;
import com.sun.xml.ws.server.EndpointMessageContextImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.xml.transform.sax.SAXSource;
import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceProvider;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.util.InvokerUtil;

public class EJBEndpointInvoker extends Invoker {
    public static final String className = EJBEndpointInvoker.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    /**
     * Both set by start. wsc is only handed out through getWSWebServiceContext.
     */
    private WSWebServiceContext wsc;
    private WSEndpoint endpoint;
    private StatelessSessionContainer statelessSessionContainer;
    private boolean isAsyncProvider = false;

    /**
     * Read once from the cts.jaxws system property when the class loads. It is true only when that
     * property equals "true", ignoring case.
     */
    private static final boolean isCts = Boolean.getBoolean("cts.jaxws");

    public EJBEndpointInvoker(StatelessSessionContainer statelessSessionContainer) {
        this.statelessSessionContainer = statelessSessionContainer;

        Class<?> implementorClass = statelessSessionContainer.getBeanInfo().getBeanClass();
        if (implementorClass.getAnnotation(WebServiceProvider.class) != null) {
            isAsyncProvider = AsyncProvider.class.isAssignableFrom(implementorClass);
        }
    }

    public void start(WSWebServiceContext _wsc, WSEndpoint _endpoint) {
        wsc = _wsc;
        endpoint = _endpoint;
    }

    public void dispose() {
        super.dispose();
    }

    @Override
    public Object invoke(Packet packet, Method m, Object... args) throws InvocationTargetException, IllegalAccessException {
        // Removing the Invocation stops a later callback on the same packet from finding it again.
        // Any Exception from the rest of the chain, checked or not, comes back wrapped in
        // InvocationTargetException.
        Invocation invocation = (Invocation) packet.invocationProperties.remove(Invocation.classname);
        invocation.setParameters(args);
        try {
            return invocation.invokeNext();
        } catch (Exception ex) {
            throw new InvocationTargetException(ex);
        }
    }

    @Override
    public <T> T invokeProvider(Packet packet, T arg) throws IllegalAccessException, InvocationTargetException {
        Invocation invocation = (Invocation) packet.invocationProperties.remove(Invocation.classname);

        // hack for CTS.
        if (isCts) {
            // Only in that mode is a SAXSource argument replaced by InvokerUtil's conversion
            // result before the bean sees it.
            if (arg instanceof SAXSource) {
                arg = (T) InvokerUtil.transformsSAXSourceToDOMSource((SAXSource) arg);
            }
        }

        invocation.setParameters(new Object[] {arg});
        try {
            return (T) invocation.invokeNext();
        } catch (Exception ex) {
            throw new InvocationTargetException(ex);
        }
    }

    @Override
    public <T> void invokeAsyncProvider(Packet packet, T arg, AsyncProviderCallback cbak, WebServiceContext ctxt) throws IllegalAccessException, InvocationTargetException {
        Invocation invocation = (Invocation) packet.invocationProperties.remove(Invocation.classname);
        // Arguments follow the parameter order of AsyncProvider.invoke: request, callback,
        // context. Nothing is returned here; the response goes back through the callback.
        invocation.setParameters(new Object[] {arg, cbak, ctxt});
        try {
            invocation.invokeNext();
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Have invoked an AsyncProvider: " + packet.endpoint.getImplementationClass());
            }
        } catch (Exception ex) {
            throw new InvocationTargetException(ex);
        }

    }

    public WSWebServiceContext getWSWebServiceContext() {
        return wsc;
    }

    public StatelessSessionContainer getStatelessSessionContainer() {
        return statelessSessionContainer;
    }

    @NotNull
    public Packet invoke(@NotNull WSEndpoint.PipeHead head, @NotNull Packet request, @Nullable WebServiceContextDelegate wscd,
                         @Nullable TransportBackChannel tbc) throws Exception {
        Method method = null;
        // The endpoint is the one set by start. With an SEI model, the target method
        // comes from the request payload. Provider endpoints have no model and use the fixed
        // Provider or AsyncProvider invoke method.
        SEIModel seiModel = endpoint.getSEIModel();
        if (seiModel != null) {
            // The message payload is matched against the SEI model, and null means no operation
            // fits it.
            JavaMethod javaMethod = request.getMessage().getMethod(seiModel);
            if (javaMethod == null) {
                WSBinding binding = endpoint.getBinding();
                // Example: SOAP action "urn:a", payload namespace "urn:ns" and local part "op"
                // give "Request=[SOAPAction=urn:a,Payload={urn:ns}op]", because quoted braces are
                // literal in MessageFormat. The fault carries the client fault code and is
                // returned without entering the container.
                String err = MessageFormat.format("Request=[SOAPAction={0},Payload='{'{1}'}'{2}]",
                        request.soapAction, request.getMessage().getPayloadNamespaceURI(), request.getMessage().getPayloadLocalPart());
                String faultString = ServerMessages.DISPATCH_CANNOT_FIND_METHOD(err);
                Message faultMsg = SOAPFaultBuilder.createSOAPFaultMessage(binding.getSOAPVersion(), faultString, binding.getSOAPVersion().faultCodeClient);
                return request.createServerResponse(faultMsg, endpoint.getPort(), null, binding);
            }
            method = javaMethod.getMethod();
        } else if (isAsyncProvider) {
            method = asyncInvokeMethod;
        } else {
            method = invokeMethod;
        }

        // Marked ServiceEndpoint so that JAXWSInterceptor takes it over. The four context entries
        // are stored under their class names, which the interceptor uses as lookup keys.
        InvocationRequest invocationRequest = InvocationRequest.create(InvocationType.BUSINESS_METHOD,
                                                                       null, method, null);
        invocationRequest.setMethodInterfaceType(MethodInterfaceType.ServiceEndpoint);
        invocationRequest.setMessageContext(new EndpointMessageContextImpl(request));
        invocationRequest.setContext(WSEndpoint.PipeHead.class.getName(), head);
        invocationRequest.setContext(Packet.class.getName(), request);
        invocationRequest.setContext(WebServiceContextDelegate.class.getName(), wscd);
        invocationRequest.setContext(TransportBackChannel.class.getName(), tbc);

        // The container returns whatever the interceptor chain produced, and it is cast to the
        // response Packet.
        return (Packet) statelessSessionContainer.invoke(invocationRequest);
    }

    public static final Method invokeMethod;
    public static final Method asyncInvokeMethod;

    static {
        // Both lookups run once at class load. These methods belong to the JAX-WS API, so a failed
        // lookup is treated as impossible and becomes AssertionError.
        try {
            invokeMethod = Provider.class.getMethod("invoke", Object.class);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
        try {
            asyncInvokeMethod = AsyncProvider.class.getMethod("invoke", new Class[] { Object.class, AsyncProviderCallback.class, WebServiceContext.class});
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }
}
