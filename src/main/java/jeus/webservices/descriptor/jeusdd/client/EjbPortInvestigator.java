/*
 * Builds the WSDL location and the list of endpoint interface names for one EJB service reference,
 * then passes them with the bean name to the four-argument overload inherited from Investigator.
 * The constructors only hand their argument to the superclass, which holds the homeDir and archive
 * fields read here.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;

public class EjbPortInvestigator extends Investigator {

	public EjbPortInvestigator(AbstractArchive archive)
			throws JAXBException {
		super(archive);
	}
	
	public EjbPortInvestigator(String homeDir)
			throws JAXBException {
		super(homeDir);
	}

	public final void populateJeusWebservicesClientDd(ServiceRefType serviceRef, String beanName) throws  JAXBException, IOException {
		String wsdlFilePath = null;
		// homeDir wins over archive, e.g. "/app" and "META-INF/wsdl/a.wsdl" give
		// "/app/META-INF/wsdl/a.wsdl" on a "/" separator; with no wsdl-file, or neither source
		// set, the path stays null.
		if (homeDir != null && serviceRef.getWsdlFile() != null) {
			wsdlFilePath = homeDir + File.separator
					+ serviceRef.getWsdlFile().getValue();
		} else if (archive != null && serviceRef.getWsdlFile() != null) {
			wsdlFilePath = serviceRef.getWsdlFile().getValue();
		}

		List portComponentRef = serviceRef.getPortComponentRef();

		// Keeps one name per port-component-ref in order; no refs yields an empty list.
		List portComponents = new ArrayList();
		for (Iterator iterator = portComponentRef.iterator(); iterator
				.hasNext();) {
			PortComponentRefType portComponent = (PortComponentRefType) iterator
					.next();
			portComponents.add((portComponent.getServiceEndpointInterface().getValue()));
		}

		populateJeusWebservicesClientDd(wsdlFilePath, serviceRef
				.getServiceRefName().getValue(), beanName, portComponents);
	}
}
