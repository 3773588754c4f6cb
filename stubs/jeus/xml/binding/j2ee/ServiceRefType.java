// Stand-in for the host server's binding of a service-ref of a Java EE descriptor.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ServiceRefType {

    @XmlElement(name = "service-ref-name")
    private XsdStringType serviceRefName;
    @XmlElement(name = "service-interface")
    private FullyQualifiedClassType serviceInterface;
    @XmlElement(name = "wsdl-file")
    private XsdStringType wsdlFile;
    @XmlElement(name = "jaxrpc-mapping-file")
    private XsdStringType jaxrpcMappingFile;
    @XmlElement(name = "service-qname")
    private XsdQNameType serviceQname;
    @XmlElement(name = "port-component-ref")
    private List<PortComponentRefType> portComponentRef = new ArrayList<PortComponentRefType>();

    public XsdStringType getServiceRefName() {
        return serviceRefName;
    }

    public FullyQualifiedClassType getServiceInterface() {
        return serviceInterface;
    }

    public XsdStringType getWsdlFile() {
        return wsdlFile;
    }

    public XsdStringType getJaxrpcMappingFile() {
        return jaxrpcMappingFile;
    }

    public XsdQNameType getServiceQname() {
        return serviceQname;
    }

    public List<PortComponentRefType> getPortComponentRef() {
        return portComponentRef;
    }
}
