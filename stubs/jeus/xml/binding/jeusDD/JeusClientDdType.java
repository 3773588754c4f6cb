// Stand-in for the host server's binding of an application client's jeus-client-dd.xml: the service-clients of its service-refs.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

import jeus.xml.binding.util.JeusBindingInterface;

public class JeusClientDdType implements JeusBindingInterface {

    @XmlElement(name = "service-ref")
    private JeusWebservicesClientDdType serviceRef;

    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType serviceRef) {
        this.serviceRef = serviceRef;
    }
}
