// Stand-in for the host server's binding of a port-component-ref of a service-ref.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlElement;

public class PortComponentRefType {

    @XmlElement(name = "service-endpoint-interface")
    private FullyQualifiedClassType serviceEndpointInterface;
    @XmlElement(name = "enable-mtom")
    private TrueFalseType enableMtom;
    @XmlElement(name = "port-component-link")
    private XsdStringType portComponentLink;

    public FullyQualifiedClassType getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public TrueFalseType getEnableMtom() {
        return enableMtom;
    }

    public XsdStringType getPortComponentLink() {
        return portComponentLink;
    }
}
