// Stand-in for the host server's binding of a port of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class PortType {

    @XmlElement(name = "port-component-name")
    private String portComponentName;

    public String getPortComponentName() {
        return portComponentName;
    }
}
