// Stand-in for the host server's binding of a service of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ServiceType {

    @XmlElement(name = "webservice-description-name")
    private String webserviceDescriptionName;
    private List<PortType> port = new ArrayList<PortType>();
    @XmlElement(name = "wsdl-publish")
    private WsdlPublishType wsdlPublish;

    public String getWebserviceDescriptionName() {
        return webserviceDescriptionName;
    }

    public List<PortType> getPort() {
        return port;
    }

    public WsdlPublishType getWsdlPublish() {
        return wsdlPublish;
    }

    public void setWebserviceDescriptionName(String webserviceDescriptionName) {
        this.webserviceDescriptionName = webserviceDescriptionName;
    }
}
