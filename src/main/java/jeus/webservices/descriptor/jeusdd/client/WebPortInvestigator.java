/*
 * Web-module counterpart of the EJB investigator: for one service reference it resolves the WSDL
 * location, gathers the endpoint interface names of its port-component-refs, then calls the
 * inherited four-argument overload with no bean name. The constructors pass homeDir or archive to
 * the Investigator superclass.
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

public class WebPortInvestigator extends Investigator {

	public WebPortInvestigator(String homeDir) throws JAXBException {
		super(homeDir);
	}
	
	public WebPortInvestigator(AbstractArchive archive)
			throws JAXBException {
		super(archive);
	}

	public final void populateJeusWebservicesClientDd(ServiceRefType serviceRef) throws  JAXBException, IOException {
		String wsdlFilePath = null;
		// Without a wsdl-file the path stays null; homeDir takes precedence and is joined to the
		// wsdl-file value with the platform separator, while an archive alone keeps the value as
		// written.
		if( serviceRef.getWsdlFile() != null ) {
			if (homeDir != null) {
				wsdlFilePath = homeDir + File.separator
						+ serviceRef.getWsdlFile().getValue();
			} else if (archive != null) {
				wsdlFilePath = serviceRef.getWsdlFile().getValue();
			}
		}

		List portComponentRef = serviceRef.getPortComponentRef();

		// One name per port-component-ref in the original order; an empty ref list gives an empty
		// list.
		List portComponents = new ArrayList();
		for (Iterator iterator = portComponentRef.iterator(); iterator
				.hasNext();) {
			PortComponentRefType portComponent = (PortComponentRefType) iterator
					.next();
			portComponents.add((portComponent.getServiceEndpointInterface().getValue()));
		}

		populateJeusWebservicesClientDd(wsdlFilePath, serviceRef
				.getServiceRefName().getValue(), portComponents);
	}

	/**
	 * Exists only to supply null as the bean-name argument.
	 */
	private void populateJeusWebservicesClientDd(String wsdlFilePath,
			String serviceRefName, List portComponents)
			throws JAXBException, IOException {
		populateJeusWebservicesClientDd(wsdlFilePath, serviceRefName, null, portComponents);
	}
}
