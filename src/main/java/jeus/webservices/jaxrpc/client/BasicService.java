package jeus.webservices.jaxrpc.client;

import com.sun.xml.rpc.client.ServiceExceptionImpl;
import com.sun.xml.rpc.client.dii.BasicCall;
import com.sun.xml.rpc.client.dii.OperationInfo;
import com.sun.xml.rpc.client.dii.ServiceInfo;
import com.sun.xml.rpc.client.dii.ServiceInfoBuilder;
import com.sun.xml.rpc.processor.modeler.ModelerException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

import jeus.util.logging.JeusLogger;
import jeus.webservices.descriptor.j2ee.client.PortComponentRef;
import jeus.webservices.descriptor.jeusdd.client.NameValue;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;

/**
 * Service that qualifies operations with the port namespace, reads port details from the WSDL only
 * when first needed, and hides the handler and type-mapping registries from applications.
 */
public class BasicService extends com.sun.xml.rpc.client.BasicService {
	public static final String className = BasicService.class.getName();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

	protected URL wsdlDocumentLocation;
	protected ServiceInfo configuration;

	protected List<PortComponentRef> portComponentRefList;
	protected List<PortInfo> portInfoList;

	public BasicService(QName serviceName) {
		super(serviceName);
	}

	public BasicService(QName serviceName, TypeMappingRegistry registry) {
		super(serviceName, registry);
	}

	public BasicService(QName name, QName[] ports) {
		super(name, ports);
	}

	/**
	 * Only this constructor records the WSDL location that getPortInfo later parses.
	 */
	public BasicService(QName name, QName[] ports, TypeMappingRegistry registry, URL wsdlLocation) {
		super(name, ports, registry);
		wsdlDocumentLocation = wsdlLocation;
	}

	public BasicService(QName name, Iterator iter) {
		super(name, iter);
	}

	/**
	 * Creates a call instance to be configured and used to
	 * perform a remote operation invocation on a specified
	 * target endpoint.
	 * The operation name is qualified with the namespace of the port name.
	 * 
	 * @param portName javax.xml.namespace.QName specifying the target endpoint
	 * @param operationName local name of the operation
	 * @return javax.xml.rpc.Call instance
	 * @throws ServiceException If there are any errors in the creation of the Call instance.
	 */
	public Call createCall(QName portName, String operationName) throws ServiceException {
		// Example: port {urn:x}P with operation "echo" gives {urn:x}echo.
		return createCall(portName, new QName(portName.getNamespaceURI(), operationName));
	}

	/**
	 * Creates a call instance to be configured and used to
	 * perform a remote operation invocation on a specified
	 * target endpoint without knowing either the endpoint
	 * address or the operation.
	 * These must be configured on the returned call instance
	 * before it is used.
	 * 
	 * @return javax.xml.rpc.Call instance
	 * @throws ServiceException If there are any errors in the creation of the Call instance.
	 */
	public Call createCall() throws ServiceException {
		// Uses the internal getter because the public getHandlerRegistry always throws.
		BasicCall call = new BasicCall(internalTypeRegistry, _getHandlerRegistry());
		// Defaults to rpc style; callers may override it before invoking.
		call.setProperty(BasicCall.OPERATION_STYLE_PROPERTY, "rpc");
		return call;
	}

	@Override
	protected void addPort(QName portName) {
		// Skips a port already listed, so a port named twice appears once.
		if (!ports.contains(portName)) {
			super.addPort(portName);
		}
	}

	/**
	 * Returns one Call per operation, in the order the port info yields them, or an empty array
	 * for a port with no operations.
	 */
	public Call[] getCalls(QName portName) throws ServiceException {
		ArrayList<Call> calls = new ArrayList<Call>();

		com.sun.xml.rpc.client.dii.PortInfo portInfo = getPortInfo(portName);
		for (Iterator eachOperation = portInfo.getOperations(); eachOperation.hasNext();) {
			OperationInfo currentOperation = (OperationInfo) eachOperation.next();
			calls.add(createCall(portName, currentOperation.getName()));
		}
		return calls.toArray(new Call[calls.size()]);
	}

	protected com.sun.xml.rpc.client.dii.PortInfo getPortInfo(QName portName) throws ServiceException {
		// An unknown port is rejected before any WSDL parsing.
		if (!ports.contains(portName)) {
			throw portNotFoundException(portName);
		}
		// The WSDL is parsed on the first lookup and the result is cached for later ports.
		if (configuration == null) {
			ServiceInfoBuilder configurationBuilder = new ServiceInfoBuilder(wsdlDocumentLocation.toExternalForm(), name);
			try {
				configuration = configurationBuilder.buildServiceInfo();
			} catch (ModelerException ex) {
				// Wraps the parser error so callers see only ServiceException.
				throw new ServiceException(ex);
			}
		}
		return configuration.getPortInfo(portName);
	}

	protected ServiceExceptionImpl portNotFoundException(QName portName) {
		return new ServiceExceptionImpl("dii.service.does.not.contain.port", new Object[] { name, portName });
	}

	/**
	 * Gets JAX-RPC Handler Registry stored in this Service instance.
	 * @return javax.xml.rpc.handler.HandlerRegistry
	 */
	public HandlerRegistry _getHandlerRegistry() {
		// Internal access path, since the public override throws.
		return super.getHandlerRegistry();
	}

	/**
	 * [WS4EE:SPEC:4.2.4.8]
	 * Applications should not use JAX-RPC HandlerRegistry APIs.
	 * 
	 * @return never returns; always throws UnsupportedOperationException
	 */
	@Override
	public HandlerRegistry getHandlerRegistry() {
		throw new UnsupportedOperationException("[WS4EE:SPEC:4.2.4.8] With JAX-RPC components should not use the getHandlerRegistry() method.");
	}

	/**
	 * Get JAX-RPC Type Mapping Registry stored in this Service instance.
	 * @return javax.xml.rpc.encoding.TypeMappingRegistry
	 */
	public TypeMappingRegistry _getTypeMappingRegistry() {
		// Internal access path, since the public override throws.
		return super.getTypeMappingRegistry();
	}

	/**
	 * [WS4EE:SPEC:4.2.4.9]
	 * Applications should not use JAX-RPC TypeMappingRegistry APIs.
	 *
	 * @return never returns; always throws UnsupportedOperationException
	 */
	@Override
	public TypeMappingRegistry getTypeMappingRegistry() {
		throw new UnsupportedOperationException("[WS4EE:SPEC:4.2.4.9] With JAX-RPC components should not use the getTypeMappingRegistry() method.");
	}

	public URL getWSDLDocumentLocation() {
		return wsdlDocumentLocation;
	}

	public void setPortInfoList(List<PortInfo> portInfoList) {
		this.portInfoList = portInfoList;
	}

	/**
	 * 
	 * @param portInterface - <service-endpoint-interface> in webservices.xml
	 * @return the matching wsdl:port, or null if none matches
	 */
	protected QName getWSDLPortForInterface(Class portInterface) {
		// With no port info configured, no interface maps to a port.
		if (portInfoList == null) {
			return null;
		}	
		for(PortInfo pi : portInfoList) {	
			// Matches on the fully qualified interface name, and the first match wins.
			if (portInterface.getName().equals(pi.getServiceEndpointInterface())) {
				logger.finest("BasicService#getWSDLPortForInterface: a matched wsdl:port=" + pi.getWsdlPort());
				return pi.getWsdlPort();
			}
		}
		
		return null;
	}

	protected void configureStubProperties(Stub stub, QName wsdlPort) {
		if (portInfoList == null) {
			return;
		}	
		for(PortInfo pi : portInfoList) {	
			// wsdlPort must not be null. Only the first port entry that matches is applied.
			if (wsdlPort.equals(pi.getWsdlPort())) {
				List<NameValue> stubProperties = pi.getStubProperties();
				for (NameValue nv : stubProperties) {
					// Boolean.valueOf gives TRUE only for "true" in any case; any other value,
					// null included, gives FALSE. All other properties are set as strings.
					if (Stub.SESSION_MAINTAIN_PROPERTY.equals(nv.getName())) {
						// Set session maintain property as Boolean Object.
						stub._setProperty(nv.getName(), Boolean.valueOf(nv.getValue()));
					} else {
						stub._setProperty(nv.getName(), nv.getValue());
					}
				}
				return;
			}
		}
	}
}
