/*
 * Wraps a JAX-WS WSService and applies per-port settings from the client's service-ref descriptors
 * to each port proxy or Dispatch it hands out. The constructor reads the descriptor pair and puts
 * a ClientContainer into the thread's WSService init params. The real service is supplied later
 * through setServiceDelegate, and every service call is forwarded to it. After each createDispatch
 * or getPort, configureBindingProvider matches the interface class name against the standard and
 * vendor descriptor entries to set MTOM and request-context properties.
 */
package jeus.webservices.jaxws.spi;

import com.sun.xml.ws.api.WSService;
import com.sun.xml.ws.api.addressing.WSEndpointReference;
import com.sun.xml.ws.api.server.Container;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.Service.Mode;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.soap.SOAPBinding;
import javax.xml.ws.spi.ServiceDelegate;

import jeus.webservices.jaxws.client.ClientContainer;
import jeus.webservices.ws4ee12.descriptor.ServiceRefDescUtil;
import jeus.webservices.ws4ee12.descriptor.ServiceRefPair;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.TrueFalseType;
import jeus.xml.binding.jeusDD.NameValueType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/** 
 * Class <code>WSServiceDelegate</code> pushes deployment declaration
 * settings from WS-ClientEndpoint into code settings.
 *
 */
public class WSServiceDelegate extends WSService {
	
	/**
	 * Created in the constructor and also placed in the init params, so getContainer returns the
	 * same object that was placed there.
	 */
	private final Container container;
	
	/**
	 * Null until setServiceDelegate runs; every forwarding method below dereferences it, so that
	 * call must come first.
	 */
	private WSService delegate;
	
	/**
	 * Descriptor pair for this service reference; when null, configureBindingProvider does nothing
	 * and ports are returned as created.
	 */
	private ServiceRefPair serviceRefPair;
	
	public WSServiceDelegate() {
		serviceRefPair = ServiceRefDescUtil.getReference();
		
		// Reuses params already set on this thread; otherwise EMPTY_PARAMS is installed so there
		// is an object to carry the container.
		InitParams p = INIT_PARAMS.get();
		if (p == null) {
			p = EMPTY_PARAMS;
	        INIT_PARAMS.set(p);
	    }
	    
	    // A new ClientContainer is made for each delegate, even when the thread's params were
	    // reused.
	    container = new ClientContainer();
	    p.setContainer(container);
	}
	
	public void setServiceDelegate(ServiceDelegate wsService) {
		// Fails with ClassCastException if the given delegate is not a WSService.
		delegate = (WSService) wsService;
	}
	
	public void addPort(QName port, String bindingId, String endpointAddress) {
		delegate.addPort(port, bindingId, endpointAddress);
	}
	
	public <T> Dispatch<T> createDispatch(QName port, Class<T> type, Mode mode) {
		// The delegate creates the Dispatch first; settings are applied to it before the caller
		// gets it back.
		Dispatch<T> retVal = delegate.createDispatch(port, type, mode);
		
		dispatchCreated(retVal, type);
		
		return retVal;
	}
	
	public Dispatch<Object> createDispatch(QName port, JAXBContext context, Mode mode) {
		Dispatch<Object> retVal = delegate.createDispatch(port, context, mode);
		
		// JAXBContext dispatches are keyed as Object, so they match only a descriptor entry whose
		// interface name is java.lang.Object.
		dispatchCreated(retVal, Object.class);
		
		return retVal;
	}
	
	public <T> Dispatch<T> createDispatch(QName port, Class<T> type, Mode mode, WebServiceFeature... features) {
		Dispatch<T> retVal = delegate.createDispatch(port, type, mode, features);
		
		dispatchCreated(retVal, type);
		
		return retVal;
	}
	
	public <T> Dispatch<T> createDispatch(QName port, WSEndpointReference endpointAddress,
			Class<T> type, Mode mode, WebServiceFeature... features) {
		Dispatch<T> retVal = delegate.createDispatch(port, endpointAddress, type, mode, features);
		
		dispatchCreated(retVal, type);
		
		return retVal;
	}
	
	public <T> Dispatch<T> createDispatch(EndpointReference endpointReference,
			Class<T> type, Mode mode, WebServiceFeature... features) {
		Dispatch<T> retVal = delegate.createDispatch(endpointReference, type, mode, features);
		
		dispatchCreated(retVal, type);
		
		return retVal;
	}
	
	public Dispatch<Object> createDispatch(QName port, JAXBContext context, Mode mode,
			WebServiceFeature... features) {
		Dispatch<Object> retVal = delegate.createDispatch(port, context, mode, features);
		
		dispatchCreated(retVal, Object.class);
		
		return retVal;
	}
	
	public Dispatch<Object> createDispatch(QName port, WSEndpointReference endpointAddress,
			JAXBContext context, Mode mode, WebServiceFeature... features) {
		Dispatch<Object> retVal = delegate.createDispatch(port, endpointAddress, context, mode, features);
		
		dispatchCreated(retVal, Object.class);
		
		return retVal;
	}
	
	public Dispatch<Object> createDispatch(EndpointReference endpointReference,
			JAXBContext context, Mode mode, WebServiceFeature... features) {
		Dispatch<Object> retVal = delegate.createDispatch(endpointReference, context, mode, features);
		
		dispatchCreated(retVal, Object.class);
		
		return retVal;
	}
	
	public Executor getExecutor() {
		return delegate.getExecutor();
	}
	
	public HandlerResolver getHandlerResolver() {
		return delegate.getHandlerResolver();
	}
	
	public <T> T getPort(Class<T> serviceEndpointInterface) {
		// Same forward-then-configure order as the dispatch methods; every getPort overload keys
		// its settings by the interface's class name.
		T retVal = delegate.getPort(serviceEndpointInterface);
		
		portCreated(retVal, serviceEndpointInterface);
		
		return retVal;
	}
	
	public <T> T getPort(QName portName, Class<T> serviceEndpointInterface) {
		T retVal = delegate.getPort(portName, serviceEndpointInterface);
		
		portCreated(retVal, serviceEndpointInterface);
		
		return retVal;
	}
	
	public <T> T getPort(Class<T> serviceEndpointInterface, WebServiceFeature... features) {
		T retVal = delegate.getPort(serviceEndpointInterface, features);
		
		portCreated(retVal, serviceEndpointInterface);
		
		return retVal;
	}
	
	public <T> T getPort(WSEndpointReference epr, Class<T> serviceEndpointInterface, WebServiceFeature... features) {
		T retVal = delegate.getPort(epr, serviceEndpointInterface, features);
		
		portCreated(retVal, serviceEndpointInterface);
		
		return retVal;
	}
	
	public <T> T getPort(QName portName, Class<T> serviceEndpointInterface, WebServiceFeature... features) {
		T retVal = delegate.getPort(portName, serviceEndpointInterface, features);
		
		portCreated(retVal, serviceEndpointInterface);
		
		return retVal;
	}
	
	public <T> T getPort(EndpointReference endpointReference, Class<T> serviceEndpointInterface, WebServiceFeature... features) {
		T retVal = delegate.getPort(endpointReference, serviceEndpointInterface, features);
		
		portCreated(retVal, serviceEndpointInterface);
		
		return retVal;
	}
	
	public Iterator<QName> getPorts() {
		return delegate.getPorts();
	}
	
	public QName getServiceName() {
		return delegate.getServiceName();
	}
	
	public URL getWSDLDocumentLocation() {
		return delegate.getWSDLDocumentLocation();
	}
	
	public void setExecutor(Executor executor) {
		delegate.setExecutor(executor);
	}
	
	public void setHandlerResolver(HandlerResolver handlerResolver) {
		delegate.setHandlerResolver(handlerResolver);
	}
	
	private <T> void dispatchCreated(Dispatch<T> dispatch, Class<T> type) {
		configureBindingProvider(dispatch, type.getName());
	}
	
	private <T> void portCreated(T port, Class<T> type){
		// Assumes each port proxy implements BindingProvider; otherwise this cast throws.
		configureBindingProvider((BindingProvider) port, type.getName());
	}
	
	/**
	 * name is a fully qualified class name, for example a.b.Hello, compared by exact string
	 * equality with the descriptor's interface value; if no entry matches, the port is left
	 * unchanged.
	 */
	private void configureBindingProvider(BindingProvider port, String name) {
		if (serviceRefPair == null) {
			return;
		}

		// set mtom
		ServiceRefType serviceRefType = serviceRefPair.getStdDd();
		if (serviceRefType != null) {
			List<PortComponentRefType> portComponentRefTypeList = serviceRefType.getPortComponentRef();
			if (portComponentRefTypeList != null) {
				for (PortComponentRefType portComponentRefType : portComponentRefTypeList) {
					// Every matching entry is applied in list order, so with duplicates the last
					// entry's MTOM flag wins.
					if (name.equals(portComponentRefType.getServiceEndpointInterface().getValue())) {
						// An entry without enable-mtom leaves the binding's current MTOM setting
						// alone.
						TrueFalseType type = portComponentRefType.getEnableMtom();
						if (type != null) {
							Binding binding = port.getBinding();
							// MTOM can only be toggled through SOAPBinding; other binding types
							// skip this step.
							if (binding instanceof SOAPBinding) {
								((SOAPBinding) binding).setMTOMEnabled(type.isValue());
							}
						}
					}
				}
			}
		}

		// set client properties
		ServiceClientType clientType = serviceRefPair.getExtDd();
		if (clientType != null) {
			List<PortInfoType> portInfoList = clientType.getPortInfo();
			if (portInfoList != null) {
				for (PortInfoType portInfoType : portInfoList) {
					if (name.equals(portInfoType.getServiceEndpointInterface())) {
						// Stub properties go into the request context, which carries them on each
						// later call made through this port.
						Map<String, Object> props = port.getRequestContext();
						for (NameValueType stubPropertyType : portInfoType.getStubProperty()) {
							// put overwrites, so a name repeated within or across matching entries
							// keeps its last value.
							props.put(stubPropertyType.getName(), stubPropertyType.getValue());
						}
					}
				}
			}
		}
	}
	
	public Container getContainer() {
		return container;
	}
}
