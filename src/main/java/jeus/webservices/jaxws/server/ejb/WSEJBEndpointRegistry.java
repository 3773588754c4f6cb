package jeus.webservices.jaxws.server.ejb;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.transport.http.ejb.WSEJBEndpointExecutionWrapper;

/**
 * This class implement registry role, which register the EJB Endpoint within the URL space and
 * find the Endpoint or EndpointWrapper by the URL
 *
 */
public class WSEJBEndpointRegistry {
	public static final String className = WSEJBEndpointRegistry.class.getName();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

	/**
	 * System Singleton instance,
	 */
	private static WSEJBEndpointRegistry registry = new WSEJBEndpointRegistry();

	/**
	 * URL Pattern to BeanInfo map, this map is mainly used in retrieving the ExecutionWrapper
	 * from the map. Of course, this map is not the core mechanism for the invocation. The core
	 * implementation is making the appropriate BeanInvocation object and invoke the bean by the
	 * executionWrapper. So, the mapping from the request to BeanInfo is only used in the HTTP request
	 * and moreover not always required. Anyway, it is required in the early stage
	 */
	private Map<String, BeanInfo> urlPatternMap = new ConcurrentHashMap<String, BeanInfo>();

	/**
	 * BeanInfo to ExecutionWrapper, this map is core invocation mechanism. This map will be used
	 * on the invocation by the endpoint on the SLSBContainer and will be destroyed by SLSBContainer
	 */
	private Map<BeanInfo, WSEJBEndpointExecutionWrapper> executionWrapperMap = new ConcurrentHashMap<BeanInfo, WSEJBEndpointExecutionWrapper>();

	/**
	 * default constructor
	 */
	private WSEJBEndpointRegistry() {
	}

	/**
	 * return system registry
	 * 
	 * @return
	 */
	public static WSEJBEndpointRegistry getRegistry() {
		return registry;
	}

	/**
	 * register the ejb endpoint and returns the registered wrapper for the future request
	 * 
	 * @param statelessSessionContainer
	 *            StateLessSessionContainer for the given EJB Endpoint
	 * @return registered wrapper object
	 */
	public WSEJBEndpointExecutionWrapper register(StatelessSessionContainer statelessSessionContainer) {
		// Each call builds a new wrapper, and put replaces any earlier entry for the same
		// BeanInfo. The returned wrapper is the one later found by the lookups.
		WSEJBEndpointExecutionWrapper executionWrapper = new WSEJBEndpointExecutionWrapper(statelessSessionContainer
				.getBeanInfo());
		executionWrapperMap.put(statelessSessionContainer.getBeanInfo(), executionWrapper);

		logger.info("WSEJBEndpointRegistry#register: ExecutionWrapper=" + executionWrapper.getName());
		return executionWrapper;
	}

	/**
	 * unregister the previously registered EJB Endpoint from the map
	 * 
	 * @param beanInfo
	 * @return
	 */
	public boolean unregister(BeanInfo beanInfo) {
		// Removing it first means lookups stop returning the wrapper before destroy runs. An
		// unknown BeanInfo returns false and leaves the URL patterns untouched.
		WSEJBEndpointExecutionWrapper executionWrapper = executionWrapperMap.remove(beanInfo);
		if (executionWrapper != null) {
			executionWrapper.destroy();

			// URL Pattern Mapping also be removed
			Iterator<Map.Entry<String, BeanInfo>> iter = urlPatternMap.entrySet().iterator();
			// Every URL pattern of the bean is dropped. Removing through the iterator of a
			// ConcurrentHashMap is allowed while other threads update it.
			while(iter.hasNext()) {
				Map.Entry<String, BeanInfo> entry = iter.next();
				
				if(entry.getValue().equals(beanInfo)) {
					iter.remove();
				}
			}
			
			logger.info("WSEJBEndpointRegistry#unregister: ExecutionWrapper=" + executionWrapper.getName());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns EndpointExecutionWrapper for the given BeanInfo param
	 * 
	 * @param beanInfo
	 *            BeanInfo object for the deployed EJB
	 * @return Wrapper object for the registered Endpoint, null if not found
	 */
	public WSEJBEndpointExecutionWrapper getEndpointWrapper(BeanInfo beanInfo) {
		return executionWrapperMap.get(beanInfo);
	}

	/**
	 * returns EndpointExecutionWrapper by the URI within HTTP Request
	 * 
	 * @param httpServletRequest
	 *            HttpServletRequest object in which can extract URI of WebService Client request
	 * @return registered wrapper object
	 */
	public WSEJBEndpointExecutionWrapper getEndpointWrapper(HttpServletRequestImpl httpServletRequest) {
		// The key must equal getRequestURI() exactly; no wildcard or prefix matching is done.
		BeanInfo beanInfo = urlPatternMap.get(httpServletRequest.getRequestURI());
		if (beanInfo != null) {
			// Returns null if the bean was unregistered after the URL lookup.
			return getEndpointWrapper(beanInfo);
		} else {
			return null;
		}
	}

	/**
	 * Adding the URL Pattern to BeanInfo mapping
	 * 
	 * @param urlPattern
	 *            HttpRequest URL String
	 * @param beanInfo
	 *            BeanInfo object which is already deployed in the server
	 */
	public WSEJBEndpointExecutionWrapper addURLPattern(String urlPattern, BeanInfo beanInfo) {
		// register must come first. Without a wrapper for the bean, the pattern is not stored and
		// null is returned.
		WSEJBEndpointExecutionWrapper executionWrapper = getEndpointWrapper(beanInfo);
		if (executionWrapper != null) {
			urlPatternMap.put(urlPattern, beanInfo);

			logger.info("WSEJBEndpointRegistry#addURLPattern: urlPattern=" + urlPattern + ", beanInfo="
					+ beanInfo.getBeanName());
			return executionWrapper;
		}
		
		return null;
	}

}
