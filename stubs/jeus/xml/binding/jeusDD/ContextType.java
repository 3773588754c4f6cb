// Stand-in for the host server's binding of a web module's jeus-web-dd.xml: the service-clients of its service-refs.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

import jeus.xml.binding.util.JeusBindingInterface;

public class ContextType implements JeusBindingInterface {

    @XmlElement(name = "context-path")
    private String contextPath;

    @XmlElement(name = "service-ref")
    private JeusWebservicesClientDdType serviceRef;

    public String getContextPath() {
        return contextPath;
    }

    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType serviceRef) {
        this.serviceRef = serviceRef;
    }
}
