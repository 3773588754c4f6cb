package jeus.webservices.jaxrpc.processor.config.parser;

import com.sun.xml.rpc.processor.config.ConfigurationException;
import com.sun.xml.rpc.processor.config.HandlerChainInfo;
import com.sun.xml.rpc.processor.config.HandlerInfo;
import com.sun.xml.rpc.processor.config.J2EEModelInfo;
import com.sun.xml.rpc.processor.config.ModelInfo;
import com.sun.xml.rpc.processor.modeler.j2ee.JaxRpcMappingXml;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.XsdQNameType;

/**
 * Turns a port component and a JAX-RPC mapping file into a J2EEModelInfo, adding the server
 * handler chain only when a port component is given.
 */
public class J2EEModelInfoProcessor {
    public ModelInfo process(
            PortComponentType portComponent,
            String wsdlLocation,
            String packageName,
            String jaxrpcMappingLocation) {
        J2EEModelInfo modelInfo = new J2EEModelInfo();

        modelInfo.setJavaPackageName(packageName);
        modelInfo.setLocation(wsdlLocation);
        try {
            // The mapping file is read here, so a bad location fails the whole call. The
            // IOException is rethrown as an unchecked ConfigurationException.
            modelInfo.setJaxRcpMappingXml(new JaxRpcMappingXml(jaxrpcMappingLocation));
        } catch (IOException e) {
            throw new ConfigurationException("configuration.nestedConfigurationError", new LocalizableExceptionAdapter(e));
        }

        if (portComponent != null) {
            modelInfo.setServerHandlerChainInfo(processHandlerChainInfo(portComponent));
        }

        return modelInfo;
    }

    protected HandlerChainInfo processHandlerChainInfo(PortComponentType portComponent) {
        HandlerChainInfo chain = new HandlerChainInfo();

        // Every chain gets the SOAP next-actor role, even when the port component declares no
        // handlers.
        chain.addRole("http://schemas.xmlsoap.org/soap/actor/next");

        // Handlers keep the order they have in the descriptor.
        Iterator iterator = portComponent.getHandler().iterator();
        while (iterator.hasNext()) {
            PortComponentHandlerType portComponentHandler =
                    (PortComponentHandlerType) iterator.next();
            chain.add(processHandlerInfo(portComponentHandler));
        }

        return chain;
    }

    protected HandlerInfo processHandlerInfo(
            PortComponentHandlerType portComponentHandler) {
        HandlerInfo handler = new HandlerInfo();

        String className = portComponentHandler.getHandlerClass().getValue();
        handler.setHandlerClassName(className);

        Iterator headerIterator = portComponentHandler.getSoapHeader().iterator();
        while (headerIterator.hasNext()) {
            XsdQNameType xsdQName = (XsdQNameType) headerIterator.next();
            handler.addHeaderName(xsdQName.getValue());
        }

        Map properties = handler.getProperties();
        Iterator paramIterator = portComponentHandler.getInitParam().iterator();
        while (paramIterator.hasNext()) {
            ParamValueType paramValue = (ParamValueType) paramIterator.next();
            String name = paramValue.getParamName().getValue();
            String value = paramValue.getParamValue().getValue();
            // A repeated init-param name keeps only its last value.
            properties.put(name, value);
        }

        String handlerName = portComponentHandler.getHandlerName().getValue();
        // Written after the init params, so this entry replaces any init param that uses the same
        // key.
        properties.put(HandlerChainImpl.HANDLER_NAME, handlerName);

        return handler;
    }
}
