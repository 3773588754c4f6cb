// Stand-in for the host server's binding of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class JeusWebservicesDdType {

    @XmlElement(name = "ejb-context-path")
    private String ejbContextPath;
    private List<ServiceType> service = new ArrayList<ServiceType>();
    @XmlElement(name = "service-info-page")
    private String serviceInfoPage;

    public String getServiceInfoPage() {
        return serviceInfoPage;
    }

    public void setEjbContextPath(String ejbContextPath) {
        this.ejbContextPath = ejbContextPath;
    }

    public String getEjbContextPath() {
        return ejbContextPath;
    }

    public List<ServiceType> getService() {
        return service;
    }
}
