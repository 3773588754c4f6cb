/*
 * Supplies JAX-RPC stubs with transports. The service's WSDL location and name are captured once
 * at construction. Each create() then returns either a JAX-WS dispatch-backed transport built from
 * them or a plain HTTP transport.
 */
package jeus.webservices.jaxrpc.client;

import com.sun.xml.rpc.client.ClientTransport;
import com.sun.xml.rpc.client.http.HttpClientTransport;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

import jeus.webservices.spi.EWSProviderImpl;
import jeus.webservices.jaxrpc.client.dispatch.DispatchClientTransport;

public class ClientTransportFactory implements com.sun.xml.rpc.client.ClientTransportFactory {
	private final URL wsdlDocumentLocation;
	private final QName serviceName;

	public ClientTransportFactory(Service service) {
		this.wsdlDocumentLocation = service.getWSDLDocumentLocation();
		this.serviceName = service.getServiceName();
	}

	public ClientTransport create() {
		// The global policy flag is read on every create(), so each new transport follows the
		// flag's value at that moment.
		if (EWSProviderImpl.JAXRPC_WSPOLICY) {
			return new DispatchClientTransport(wsdlDocumentLocation, serviceName);
		} else {
			return new HttpClientTransport();						
		}
	}
}
