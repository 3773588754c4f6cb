// Stand-in for the host server's binding of the service-ref part of a module's jeus DD: its service-clients.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class JeusWebservicesClientDdType implements Serializable {

    @XmlElement(name = "service-client")
    private List<ServiceClientType> serviceClient = new ArrayList<ServiceClientType>();

    public List<ServiceClientType> getServiceClient() {
        return serviceClient;
    }

    @Override
    public String toString() {
        return "service-clients " + serviceClient.size();
    }
}
