// Stand-in for the host server's binding of a web module's jeus-web-dd.xml: the service-clients of its service-refs.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import jeus.xml.binding.util.JeusBindingInterface;

public class ContextType implements JeusBindingInterface {

    @XmlElement(name = "context-path")
    private String contextPath;

    @XmlElement(name = "service-client")
    private List<ServiceClientType> serviceClient = new ArrayList<ServiceClientType>();

    public String getContextPath() {
        return contextPath;
    }

    public List<ServiceClientType> getServiceClient() {
        return serviceClient;
    }
}
