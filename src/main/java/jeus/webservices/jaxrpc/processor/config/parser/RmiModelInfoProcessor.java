package jeus.webservices.jaxrpc.processor.config.parser;

import com.sun.xml.rpc.processor.config.ModelInfo;
import com.sun.xml.rpc.processor.config.RmiInterfaceInfo;
import com.sun.xml.rpc.processor.config.RmiModelInfo;

import jeus.xml.binding.jeusDD.ServiceConfigType;

/**
 * The model of a service described by its Java interface (service-config): the WSDL and the
 * artifacts are made from the interface and its servant.
 */
public class RmiModelInfoProcessor {

    public ModelInfo process(ServiceConfigType service) {
        RmiModelInfo modelInfo = new RmiModelInfo();
        modelInfo.setName(service.getName());
        modelInfo.setTargetNamespaceURI(service.getTargetNamespace());
        modelInfo.setTypeNamespaceURI(service.getTypeNamespace() != null ? service.getTypeNamespace() : service.getTargetNamespace());
        modelInfo.setJavaPackageName(service.getPackageName());
        RmiInterfaceInfo interfaceInfo = new RmiInterfaceInfo();
        interfaceInfo.setParent(modelInfo);
        interfaceInfo.setName(service.getInterfaceName());
        interfaceInfo.setServantName(service.getServantName());
        modelInfo.add(interfaceInfo);
        return modelInfo;
    }
}
