/*
 * Creates JAX-RPC Service objects. Without a WSDL it returns a bare BasicService. With a WSDL it
 * returns a ConfiguredService, and any modeling failure during construction is rethrown as
 * ServiceException.
 */
package jeus.webservices.jaxrpc.client;

import com.sun.xml.rpc.processor.modeler.ModelerException;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

import jeus.webservices.jaxrpc.client.dii.ConfiguredService;

public class ServiceFactoryImpl extends com.sun.xml.rpc.client.ServiceFactoryImpl {
	public ServiceFactoryImpl() {
	}

	@Override
	public Service createService(QName serviceName) throws ServiceException {
		return new BasicService(serviceName);
	}

	@Override
	public Service createService(URL wsdlDocumentLocation, QName serviceName) throws ServiceException {
		// A null location is rejected here, before ConfiguredService is built from it.
		if (wsdlDocumentLocation == null) {
			throw new IllegalArgumentException("wsdlDocumentLocation must not be null");
		}
		try {
			ConfiguredService service = new ConfiguredService(serviceName, wsdlDocumentLocation);
			// If the new service holds a ServiceException, that exception is thrown instead of
			// returning the service.
			if (service.getServiceException() != null) {
				throw service.getServiceException();
			}
			return service;
		} catch (ModelerException ex) {
			throw new ServiceException(ex);
		}
	}
}
