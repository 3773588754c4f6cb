/*
 * Fills in a default JEUS webservices descriptor for an archive. It uses WEB-INF when the archive
 * holds WEB-INF/webservices.xml and META-INF otherwise, reads the standard descriptor, and copies
 * its description and port-component names into new service and port entries. Nothing else is
 * filled in.
 */
package jeus.webservices.deploy.service;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.tool.ddinit.DDInitializer;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

/**
 * Writes the jeus-webservices-dd.xml of a module that has a webservices.xml but none: a service per
 * webservice-description and a port per port-component.
 */
public class ServiceDdInitializer extends DDInitializer {

    private String infDir() {
        // A web module is recognized only by WEB-INF/webservices.xml. Any other archive, including
        // one with neither file, resolves to META-INF.
        return sourceArchive.contains("WEB-INF/webservices.xml") ? "WEB-INF" : "META-INF";
    }

    public boolean doesAllJEUSDDExist() {
        // Reports true, meaning there is nothing to write, both when there is no webservices.xml
        // and when the JEUS descriptor already exists.
        return !sourceArchive.contains(infDir() + "/webservices.xml") || sourceArchive.contains(infDir() + "/jeus-webservices-dd.xml");
    }

    public Object initJeusDescriptor() throws IOException, JAXBException {
        WebservicesType webservices = (WebservicesType) new WebservicesDeploymentDescriptorFile(infDir()).getDeploymentDescriptor(sourceArchive);
        JeusWebservicesDdType jeusDD = new JeusWebservicesDdType();
        // Services and ports keep the order of the standard descriptor.
        for (WebserviceDescriptionType description : webservices.getWebserviceDescription()) {
            ServiceType service = new ServiceType();
            service.setWebserviceDescriptionName(description.getWebserviceDescriptionName().getValue());
            for (PortComponentType portComponent : description.getPortComponent()) {
                PortType port = new PortType();
                port.setPortComponentName(portComponent.getPortComponentName().getValue());
                service.getPort().add(port);
            }
            jeusDD.getService().add(service);
        }
        return jeusDD;
    }

    public void writeDescriptor(String fileName, Object descriptor) throws IOException, JAXBException {
        // The descriptor is wrapped as a JAXB root element and marshalled into the archive under
        // infDir().
        new WebservicesRuntimeDDFile(infDir()).marshalDescriptor(
                new ObjectFactory().createJeusWebservicesDd((JeusWebservicesDdType) descriptor), sourceArchive);
    }
}
