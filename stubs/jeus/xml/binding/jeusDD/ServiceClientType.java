// Stand-in for the host server's binding of a service-client (the jeus client DD of a service-ref).
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;

public class ServiceClientType implements Serializable {

    @XmlElement(name = "service-ref-name")
    private String serviceRefName;
    @XmlElement(name = "wsdl-override")
    private String wsdlOverride;
    @XmlElement(name = "service-qname")
    private QName serviceQname;
    @XmlElement(name = "port-info")
    private List<PortInfoType> portInfo = new ArrayList<PortInfoType>();

    public String getServiceRefName() {
        return serviceRefName;
    }

    public void setServiceRefName(String serviceRefName) {
        this.serviceRefName = serviceRefName;
    }

    public void setServiceQname(QName serviceQname) {
        this.serviceQname = serviceQname;
    }

    public String getWsdlOverride() {
        return wsdlOverride;
    }

    public QName getServiceQname() {
        return serviceQname;
    }

    public List<PortInfoType> getPortInfo() {
        return portInfo;
    }
}
