// Stand-in for the host server's binding of the service-impl-bean of a port-component.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlElement;

public class ServiceImplBeanType {

    @XmlElement(name = "ejb-link")
    private XsdStringType ejbLink;
    @XmlElement(name = "servlet-link")
    private XsdStringType servletLink;

    public XsdStringType getEjbLink() {
        return ejbLink;
    }

    public XsdStringType getServletLink() {
        return servletLink;
    }
}
