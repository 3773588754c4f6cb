// Stand-in for the host server's binding of application-client.xml.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ApplicationClientType {

    @XmlAttribute
    private java.lang.String version;
    @XmlElement(name = "service-ref")
    private List<ServiceRefType> serviceRef = new ArrayList<ServiceRefType>();

    public java.lang.String getVersion() {
        return version;
    }

    public List<ServiceRefType> getServiceRef() {
        return serviceRef;
    }
}
