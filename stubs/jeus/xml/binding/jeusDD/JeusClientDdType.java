// Stand-in for the host server's binding of an application client's jeus-client-dd.xml: the service-clients of its service-refs.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import jeus.xml.binding.util.JeusBindingInterface;

public class JeusClientDdType implements JeusBindingInterface {

    @XmlElement(name = "service-client")
    private List<ServiceClientType> serviceClient = new ArrayList<ServiceClientType>();

    public List<ServiceClientType> getServiceClient() {
        return serviceClient;
    }
}
