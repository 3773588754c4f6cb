// Stand-in for the host server's binding of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

public class JeusWebservicesDdType {

    private List<ServiceType> service = new ArrayList<ServiceType>();

    public List<ServiceType> getService() {
        return service;
    }
}
