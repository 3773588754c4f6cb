// Stand-in for the host server's binding of a port-component of webservices.xml.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PortComponentType {

    @XmlElement(name = "port-component-name")
    private XsdStringType portComponentName;
    @XmlElement(name = "wsdl-service")
    private XsdQNameType wsdlService;
    @XmlElement(name = "wsdl-port")
    private XsdQNameType wsdlPort;
    @XmlElement(name = "enable-mtom")
    private TrueFalseType enableMtom;
    @XmlElement(name = "protocol-binding")
    private java.lang.String protocolBinding;
    @XmlElement(name = "service-endpoint-interface")
    private FullyQualifiedClassType serviceEndpointInterface;
    @XmlElement(name = "service-impl-bean")
    private ServiceImplBeanType serviceImplBean;
    @XmlElement(name = "handler-chains")
    private HandlerChainsType handlerChains;
    private List<PortComponentHandlerType> handler = new ArrayList<PortComponentHandlerType>();

    public XsdStringType getPortComponentName() {
        return portComponentName;
    }

    public XsdQNameType getWsdlService() {
        return wsdlService;
    }

    public XsdQNameType getWsdlPort() {
        return wsdlPort;
    }

    public TrueFalseType getEnableMtom() {
        return enableMtom;
    }

    public java.lang.String getProtocolBinding() {
        return protocolBinding == null ? null : protocolBinding.trim();
    }

    public FullyQualifiedClassType getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public ServiceImplBeanType getServiceImplBean() {
        return serviceImplBean;
    }

    public HandlerChainsType getHandlerChains() {
        return handlerChains;
    }

    public List<PortComponentHandlerType> getHandler() {
        return handler;
    }
}
