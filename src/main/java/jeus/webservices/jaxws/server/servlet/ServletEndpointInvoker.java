/*
 * Serves JAX-WS calls for a servlet endpoint by asking an InstanceResolver for the target object
 * of each request packet and then calling that object. start and dispose pass the endpoint
 * lifecycle straight to the resolver. Synchronous method calls and Provider calls end with a
 * preDestroy callback when the resolver is request-scoped, so the instance used for that request
 * is released after its call. The async Provider path only invokes and logs.
 */
package jeus.webservices.jaxws.server.servlet;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.AsyncProvider;
import com.sun.xml.ws.api.server.AsyncProviderCallback;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceContext;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.server.RequestScopeInstanceResolver;

public class ServletEndpointInvoker extends Invoker {
	private static final String LOGGER_NAME = ServletEndpointInvoker.class.getName();
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(LOGGER_NAME);

	/**
	 * Supplies the target object for each packet; its start and dispose are driven by this
	 * invoker's own start and dispose.
	 */
	private InstanceResolver instanceResolver;
	
	/**
	 * Creates a new <code>ServletEndpointInvoker</code> instance.
	 * 
	 * @param instanceResolver
	 */
	public ServletEndpointInvoker(InstanceResolver instanceResolver) {
		this.instanceResolver = instanceResolver;
	}
	
	/**
	 * @see com.sun.xml.ws.api.server.Invoker#start(WSWebServiceContext, WSEndpoint)
	 */
	@Override
    public void start(WSWebServiceContext wsc, WSEndpoint endpoint) {
		instanceResolver.start(wsc, endpoint);
	}
	
	/**
	 * @see com.sun.xml.ws.api.server.Invoker#dispose()
	 */
	@Override
    public void dispose() {
		instanceResolver.dispose();
	}
	
	/**
	 * @see com.sun.xml.ws.api.server.Invoker#invoke(Packet, Method, Object...)
	 */
	@Override
    public Object invoke(Packet packet, Method method, Object... args) throws InvocationTargetException, IllegalAccessException {

		// Resolved before the try block, so preDestroy below only ever receives an object that was
		// actually resolved.
		Object o = instanceResolver.resolve(packet);
		try {
			return method.invoke(o, args);
		}
		finally {
			// Runs in finally, so the instance is released even when the method throws
			// InvocationTargetException.
			if(instanceResolver instanceof RequestScopeInstanceResolver) {
				((RequestScopeInstanceResolver)instanceResolver).preDestroy(o);
			}
		}
	}
	
	/**
	 * @see com.sun.xml.ws.api.server.Invoker#invokeProvider(Packet, T)
	 */
	@Override
    public <T> T invokeProvider(final Packet p, T arg) throws IllegalAccessException, InvocationTargetException {
		@SuppressWarnings("unchecked")
		Provider<T> provider = (Provider<T>)instanceResolver.resolve(p);
		try {
			return provider.invoke(arg);
		}
		finally {			
			if(instanceResolver instanceof RequestScopeInstanceResolver) {
				((RequestScopeInstanceResolver)instanceResolver).preDestroy(provider);
			}
		}
	}
	
	/**
	 * @see com.sun.xml.ws.api.server.Invoker#invokeAsyncProvider(Packet, T, AsyncProviderCallback, WebServiceContext)
	 */
	@Override
    public <T> void invokeAsyncProvider(final Packet req, T arg,
            AsyncProviderCallback cbak, WebServiceContext ctxt)
	throws IllegalAccessException, InvocationTargetException {

		@SuppressWarnings("unchecked")
		AsyncProvider<T> ap = (AsyncProvider<T>)instanceResolver.resolve(req);
		// The reply is delivered through cbak, and unlike the synchronous paths no preDestroy
		// follows this call.
		ap.invoke(arg, cbak, ctxt);
		
		// Guarded so the message string is only built when FINEST logging is on.
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("Have invoked an AsyncProvider: " + req.endpoint.getImplementationClass());
		}
    }

}
