// Stand-in for the host server's binding of a webservice-description of webservices.xml.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WebserviceDescriptionType {

    @XmlElement(name = "webservice-description-name")
    private XsdStringType webserviceDescriptionName;
    @XmlElement(name = "wsdl-file")
    private XsdStringType wsdlFile;
    @XmlElement(name = "jaxrpc-mapping-file")
    private XsdStringType jaxrpcMappingFile;
    @XmlElement(name = "port-component")
    private List<PortComponentType> portComponent = new ArrayList<PortComponentType>();

    public XsdStringType getWebserviceDescriptionName() {
        return webserviceDescriptionName;
    }

    public XsdStringType getWsdlFile() {
        return wsdlFile;
    }

    public XsdStringType getJaxrpcMappingFile() {
        return jaxrpcMappingFile;
    }

    public List<PortComponentType> getPortComponent() {
        return portComponent;
    }
}
