// Stand-in for the host server's binding of a handler of a port-component.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PortComponentHandlerType {

    @XmlElement(name = "handler-class")
    private FullyQualifiedClassType handlerClass;
    @XmlElement(name = "soap-role")
    private List<String> soapRole = new ArrayList<String>();

    public FullyQualifiedClassType getHandlerClass() {
        return handlerClass;
    }

    public List<String> getSoapRole() {
        return soapRole;
    }
}
