// Stand-in for the host server's binding of a bean of jeus-ejb-dd.xml.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class JeusBeanType {

    @XmlElement(name = "ejb-name")
    private String ejbName;
    @XmlElement(name = "service-ref")
    private JeusWebservicesClientDdType serviceRef;

    public String getEjbName() {
        return ejbName;
    }

    public void setEjbName(String ejbName) {
        this.ejbName = ejbName;
    }

    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType serviceRef) {
        this.serviceRef = serviceRef;
    }
}
