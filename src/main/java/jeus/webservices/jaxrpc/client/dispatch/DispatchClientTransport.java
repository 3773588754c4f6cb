/*
 * Adapts a JAX-WS Dispatch, working on whole SOAPMessage objects in message mode, to the JAX-RPC
 * client transport interface. The Service comes from a WSDL location and a service name. The
 * constructors build one Dispatch for a port, and setPortName can replace it later. Each invoke
 * first copies the endpoint and the context's properties into the Dispatch request context, then
 * sends the context's message; a two-way call puts the reply back into that same context.
 */
package jeus.webservices.jaxrpc.client.dispatch;

import com.sun.xml.rpc.client.ClientTransport;
import com.sun.xml.rpc.client.StubPropertyConstants;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;

import jeus.util.logging.JeusLogger;

public class DispatchClientTransport implements ClientTransport, StubPropertyConstants {
    public static final String className = DispatchClientTransport.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    /**
     * Constructors without features share this array, so createDispatch always gets an array
     * rather than null.
     */
    private static final WebServiceFeature[] EMPTY_FEATURES = new WebServiceFeature[0];

    private Service service;

    private Dispatch<SOAPMessage> dispatch;

    private WebServiceFeature[] features;

    public DispatchClientTransport(URL wsdlDocumentLocation, QName serviceName) {
        this(wsdlDocumentLocation, serviceName, null, EMPTY_FEATURES);
    }

    public DispatchClientTransport(URL wsdlDocumentLocation, QName serviceName, QName portName) {
        this(wsdlDocumentLocation, serviceName, portName, EMPTY_FEATURES);
    }

    public DispatchClientTransport(URL wsdlDocumentLocation, QName serviceName, WebServiceFeature... features) {
        this(wsdlDocumentLocation, serviceName, null, features);
    }

    public DispatchClientTransport(URL wsdlDocumentLocation, QName serviceName, QName portName, WebServiceFeature... features) {
        service = Service.create(wsdlDocumentLocation, serviceName);
        // Features must be stored before setPortName runs, because it reads them when building the
        // Dispatch.
        this.features = features;
        if (portName != null) {
            setPortName(portName);
        } else {
            // With no port given, the first port the service reports is used.
            setPortName(service.getPorts().next());
        }
    }

    public void invoke(String endpoint, SOAPMessageContext context) {
        copyProperties(endpoint, context);
        SOAPMessage response = dispatch.invoke(context.getMessage());
        // The reply replaces the request, so the caller reads the response from the context it
        // passed in.
        context.setMessage(response);
    }

    public void invokeOneWay(String endpoint, SOAPMessageContext context) {
        copyProperties(endpoint, context);
        dispatch.invokeOneWay(context.getMessage());
    }

    public void setPortName(QName portName) {
        // A new Dispatch has its own request context, which copyProperties fills again on every
        // invocation.
        dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE, features);
    }

    private void copyProperties(String endpoint, SOAPMessageContext context) {
        // Entries in this map are only added or overwritten here, never removed.
        Map<String, Object> requestContext = dispatch.getRequestContext();
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        for (Iterator<String> iter = (Iterator<String>) context.getPropertyNames(); iter.hasNext();) {
            String key = iter.next();
            Object value = context.getProperty(key);
            // the password value is masked in the log
            logger.finest("[JAX-RPC][DispatchClientTransport] " + key + "="
                    + (key.equals(PASSWORD_PROPERTY) ? "****" : value));
            // The endpoint argument was already put in the map, so a stored endpoint property is
            // skipped and does not override it.
            if (key.equals(ENDPOINT_ADDRESS_PROPERTY)) {
                // already set from the endpoint argument
                continue;
            } else if (key.equals(SESSION_MAINTAIN_PROPERTY)) {
                // The JAX-RPC session, username and password names are mapped to their
                // BindingProvider counterparts.
                requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, value);
            } else if (key.equals(USERNAME_PROPERTY)) {
                requestContext.put(BindingProvider.USERNAME_PROPERTY, value);
            } else if (key.equals(PASSWORD_PROPERTY)) {
                requestContext.put(BindingProvider.PASSWORD_PROPERTY, value);
            } else {
                // Any other key is passed through under its original name.
                requestContext.put(key, value);
            }
        }
    }
}
