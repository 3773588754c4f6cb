// Stand-in for the host server's binding of webservices.xml.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WebservicesType {

    @XmlElement(name = "webservice-description")
    private List<WebserviceDescriptionType> webserviceDescription = new ArrayList<WebserviceDescriptionType>();

    public List<WebserviceDescriptionType> getWebserviceDescription() {
        return webserviceDescription;
    }
}
