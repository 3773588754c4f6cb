/*
 * Reads each service-ref's WSDL with WSDL4J and turns it into a ServiceClientType holding one
 * port-info for every port of every service. Results are collected in one
 * JeusWebservicesClientDdType per bean name. The constructor decides how WSDL paths resolve: with
 * homeDir set the path is opened as a plain file, otherwise as an entry of the archive. Refs go in
 * through populateJeusWebservicesClientDd and come out by bean through getJeusWebservicesClientDd.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * Makes the service-client entries of a module's service-refs from their WSDLs: a port-info per
 * WSDL port, with the port's QName and the service endpoint interface of the ref that serves it
 * (the one named after the port's portType, else the ref's first). Entries are kept per bean (null
 * for modules without beans).
 */
public class Investigator {

    protected String homeDir;
    protected AbstractArchive archive;

    /**
     * Keyed by bean name; HashMap accepts the null key used for a module's own refs, and the map
     * is not synchronized.
     */
    private final Map<String, JeusWebservicesClientDdType> clientDds = new HashMap<String, JeusWebservicesClientDdType>();

    public Investigator(AbstractArchive archive) throws JAXBException {
        this.archive = archive;
    }

    public Investigator(String homeDir) throws JAXBException {
        this.homeDir = homeDir;
    }

    /** @return the entries made for the bean (null: the module's own), or null when none were */
    public JeusWebservicesClientDdType getJeusWebservicesClientDd(String beanName) {
        return clientDds.get(beanName);
    }

    protected void populateJeusWebservicesClientDd(String wsdl, String refName, String beanName, List<String> seis)
            throws JAXBException, IOException {
        // With a null wsdl the ref still gets a service-client entry that holds only its name.
        ServiceClientType serviceClient = new ServiceClientType();
        serviceClient.setServiceRefName(refName);
        if (wsdl != null) {
            // Whether homeDir is set selects file mode; the path is then passed to File as given.
            URL entry = homeDir != null ? new File(wsdl).toURI().toURL() : archive.getEntryURL(wsdl);
            if (entry == null) {
                throw new IOException("cannot read the WSDL " + wsdl + " of " + refName + ": the module has no such file");
            }
            String location = entry.toString();
            Definition definition;
            try {
                definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(location);
            } catch (WSDLException e) {
                throw new IOException("cannot read the WSDL " + location + " of " + refName, e);
            }
            for (Object eachService : definition.getServices().values()) {
                Service service = (Service) eachService;
                // With several services the service QName is overwritten on each pass, so the last
                // one iterated remains, while ports of all services are added.
                serviceClient.setServiceQname(service.getQName());
                for (Object eachPort : service.getPorts().values()) {
                    Port port = (Port) eachPort;
                    PortInfoType portInfo = new PortInfoType();
                    // The port QName uses the service's namespace and the port's name as local
                    // part.
                    portInfo.setWsdlPort(new QName(service.getQName().getNamespaceURI(), port.getName()));
                    portInfo.setServiceEndpointInterface(sei(seis, port.getBinding().getPortType().getQName().getLocalPart()));
                    serviceClient.getPortInfo().add(portInfo);
                }
            }
        }
        JeusWebservicesClientDdType clientDd = clientDds.get(beanName);
        if (clientDd == null) {
            clientDd = new JeusWebservicesClientDdType();
            clientDds.put(beanName, clientDd);
        }
        // Several refs of the same bean accumulate in one descriptor, in call order.
        clientDd.getServiceClient().add(serviceClient);
    }

    /**
     * Compares the SEI's simple name with the portType, e.g. seis [a.Foo, b.Bar] give b.Bar for
     * portType Bar and a.Foo for portType Baz; an empty list gives null.
     */
    private static String sei(List<String> seis, String portType) {
        for (String sei : seis) {
            if (sei.substring(sei.lastIndexOf('.') + 1).equals(portType)) {
                return sei;
            }
        }
        return seis.isEmpty() ? null : seis.get(0);
    }
}
