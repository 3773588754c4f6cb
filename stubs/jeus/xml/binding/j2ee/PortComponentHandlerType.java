// Stand-in for the host server's binding of a handler of a port-component.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PortComponentHandlerType {

    @XmlElement(name = "handler-name")
    private String handlerName;
    @XmlElement(name = "handler-class")
    private FullyQualifiedClassType handlerClass;
    @XmlElement(name = "init-param")
    private List<ParamValueType> initParam = new ArrayList<ParamValueType>();
    @XmlElement(name = "soap-header")
    private List<XsdQNameType> soapHeader = new ArrayList<XsdQNameType>();
    @XmlElement(name = "soap-role")
    private List<java.lang.String> soapRole = new ArrayList<java.lang.String>();

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public FullyQualifiedClassType getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(FullyQualifiedClassType handlerClass) {
        this.handlerClass = handlerClass;
    }

    public List<ParamValueType> getInitParam() {
        return initParam;
    }

    public List<XsdQNameType> getSoapHeader() {
        return soapHeader;
    }

    public List<java.lang.String> getSoapRole() {
        return soapRole;
    }
}
