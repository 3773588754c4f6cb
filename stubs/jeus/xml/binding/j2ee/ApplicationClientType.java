// Stand-in for the host server's binding of application-client.xml.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ApplicationClientType {

    @XmlAttribute
    private java.lang.String version;
    @XmlElement(name = "service-ref")
    private java.util.List<ServiceRefType> serviceRef = new java.util.ArrayList<ServiceRefType>();

    public java.lang.String getVersion() {
        return version;
    }

    public java.util.List<ServiceRefType> getServiceRef() {
        return serviceRef;
    }
}
