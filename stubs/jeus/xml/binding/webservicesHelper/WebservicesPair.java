// Stand-in for the host server's pairing of a module's webservices.xml with its jeus-webservices-dd.xml.
package jeus.xml.binding.webservicesHelper;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

public class WebservicesPair {

    private final WebservicesType stdDD;
    private final JeusWebservicesDdType extDD;

    public WebservicesPair(WebservicesType stdDD, JeusWebservicesDdType extDD) {
        this.stdDD = stdDD;
        this.extDD = extDD;
    }

    /** @return the pair of the module's descriptors under infDir, or null when either is missing */
    public static WebservicesPair makeNewPair(String infDir, AbstractArchive archive) throws IOException, JAXBException {
        WebservicesType std = (WebservicesType) new WebservicesDeploymentDescriptorFile(infDir).getDeploymentDescriptor(archive);
        JeusWebservicesDdType ext = (JeusWebservicesDdType) new WebservicesRuntimeDDFile(infDir).getDeploymentDescriptor(archive);
        return std == null || ext == null ? null : new WebservicesPair(std, ext);
    }

    public WebservicesType getStdDD() {
        return stdDD;
    }

    public JeusWebservicesDdType getExtDD() {
        return extDD;
    }

    private PortType port(String portComponentName) {
        for (ServiceType service : extDD.getService()) {
            for (PortType port : service.getPort()) {
                if (port.getPortComponentName().equals(portComponentName)) {
                    return port;
                }
            }
        }
        return null;
    }

    public String getTieClassByPortComponentName(String portComponentName) {
        PortType port = port(portComponentName);
        return port == null ? null : port.getTieClass();
    }

    public String getEndpointURLByPortComponentName(String portComponentName) {
        PortType port = port(portComponentName);
        return port == null ? null : port.getEjbEndpointUrl();
    }

    public String getPortComponentNameByEjbLinkName(String ejbName) {
        for (WebserviceDescriptionType description : stdDD.getWebserviceDescription()) {
            for (PortComponentType portComponent : description.getPortComponent()) {
                if (portComponent.getServiceImplBean().getEjbLink() != null
                        && ejbName.equals(portComponent.getServiceImplBean().getEjbLink().getValue())) {
                    return portComponent.getPortComponentName().getValue();
                }
            }
        }
        return null;
    }

    /** The context path of the module's EJB endpoints. */
    public String getContext() {
        return extDD.getEjbContextPath();
    }

    public void setContext(String context) {
        extDD.setEjbContextPath(context);
    }
}
