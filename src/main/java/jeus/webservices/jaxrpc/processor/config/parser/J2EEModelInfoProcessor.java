/*
 * Builds a JAX-RPC J2EE model description for one port component: process records the Java package
 * and WSDL location, then loads the JAX-RPC mapping file. It rereads that file namespace-aware and
 * swaps the parsed result into the loaded mapping object by reflection. When a port component is
 * given, process also turns its handler declarations into a server handler chain.
 * processHandlerChainInfo and processHandlerInfo convert the descriptor bindings one handler at a
 * time, in descriptor order. An I/O failure while reading the mapping reaches the caller as a
 * ConfigurationException.
 */
package jeus.webservices.jaxrpc.processor.config.parser;

import com.sun.xml.rpc.processor.config.ConfigurationException;
import com.sun.xml.rpc.processor.config.HandlerChainInfo;
import com.sun.xml.rpc.processor.config.HandlerInfo;
import com.sun.xml.rpc.processor.config.J2EEModelInfo;
import com.sun.xml.rpc.processor.config.ModelInfo;
import com.sun.xml.rpc.processor.modeler.j2ee.JaxRpcMappingXml;
import com.sun.xml.rpc.processor.modeler.j2ee.xml.Factory;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;

import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.XsdQNameType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
            // The mapping object is built from the location first, and namespaceAware then
            // replaces its parsed content in place; it reads the same location string as a local
            // file path.
            modelInfo.setJaxRcpMappingXml(namespaceAware(new JaxRpcMappingXml(jaxrpcMappingLocation), jaxrpcMappingLocation));
        } catch (IOException e) {
            throw new ConfigurationException("configuration.nestedConfigurationError", new LocalizableExceptionAdapter(e));
        }

        // With a null port component no server handler chain is set on the model.
        if (portComponent != null) {
            modelInfo.setServerHandlerChainInfo(processHandlerChainInfo(portComponent));
        }

        return modelInfo;
    }

    /**
     * The RI reads the mapping file with a DOM that, on this JDK, is not namespace-aware, and its
     * bindings fail on the local names: the mapping is read again namespace-aware, without the
     * whitespace and comments between elements.
     */
    private static JaxRpcMappingXml namespaceAware(JaxRpcMappingXml mapping, String location) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setIgnoringComments(true);
            Element root = factory.newDocumentBuilder().parse(new File(location)).getDocumentElement();
            dropWhitespace(root);
            // Both fields are private to JaxRpcMappingXml, so they are opened with setAccessible.
            // The mapping's own factory binds the rebuilt root element, and the result overwrites
            // javaWsdlMap.
            Field factoryField = JaxRpcMappingXml.class.getDeclaredField("factory");
            Field mapField = JaxRpcMappingXml.class.getDeclaredField("javaWsdlMap");
            factoryField.setAccessible(true);
            mapField.setAccessible(true);
            mapField.set(mapping, ((Factory) factoryField.get(mapping)).loadDocument("javaWsdlMapping", root));
            return mapping;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + location + ": " + e, e);
        }
    }

    /**
     * Removes whitespace-only text nodes recursively, but only from elements that have element
     * descendants, so the text of a leaf like <a> </a> is kept as its value. The next sibling is
     * fetched before removal because a removed node no longer links to its former siblings.
     */
    private static void dropWhitespace(Element element) {
        for (Node child = element.getFirstChild(); child != null;) {
            Node next = child.getNextSibling();
            if (child instanceof Element) {
                dropWhitespace((Element) child);
            } else if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()
                    && element.getElementsByTagNameNS("*", "*").getLength() > 0) {
                element.removeChild(child);
            }
            child = next;
        }
    }

    protected HandlerChainInfo processHandlerChainInfo(PortComponentType portComponent) {
        HandlerChainInfo chain = new HandlerChainInfo();

        // The next-actor role is added before any handler is added.
        chain.addRole(SOAPConstants.URI_SOAP_ACTOR_NEXT);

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
            // Header QNames are added in descriptor order.
            handler.addHeaderName(xsdQName.getValue());
        }

        Map properties = handler.getProperties();
        Iterator paramIterator = portComponentHandler.getInitParam().iterator();
        while (paramIterator.hasNext()) {
            ParamValueType paramValue = (ParamValueType) paramIterator.next();
            String name = paramValue.getParamName().getValue();
            String value = paramValue.getParamValue().getValue();
            // If two init params share a name, the later value replaces the earlier one in the
            // map.
            properties.put(name, value);
        }

        String handlerName = portComponentHandler.getHandlerName().getValue();
        // Put after the init params, so an init param using the HANDLER_NAME key is overwritten by
        // the handler's declared name.
        properties.put(HandlerChainImpl.HANDLER_NAME, handlerName);

        return handler;
    }
}
