/*
 * Keeps one process-wide map from web-service context path to per-module servlet contexts, so
 * stateless session beans exposed as endpoints can be found from incoming HTTP requests. register
 * normalizes the bean's context path, keeps each path to one module unless a system property
 * allows sharing, and attaches a new execution wrapper to that module's context. unregister
 * reverses this and prunes empty entries. getEndpointWrapper resolves a request to a wrapper by
 * context path, then by servlet path.
 */
package jeus.webservices.jaxrpc.server;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.jaxrpc.server.http.ejb.EJBEndpointExecutionWrapper;
import jeus.webservices.jaxrpc.server.http.ejb.FakeServletConfig;
import jeus.webservices.jaxrpc.server.http.ejb.FakeServletContext;

public class EJBEndpointRegistry {
	public static final String className = EJBEndpointRegistry.class.getName();
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", ignoring case;
	 * otherwise each path stays with a single module.
	 */
	private static final boolean IS_ALLOWED_DUPLICATED_CONTEXT_PATH = Boolean.getBoolean("jeus.webservices.jaxrpc.ejb.duplicatedContextPath");

	private static EJBEndpointRegistry registry = new EJBEndpointRegistry();
	/**
	 * Maps a context path to a table keyed by module name, so each module has at most one context
	 * per path, and that context holds all of the module's endpoint wrappers.
	 */
	private ConcurrentMap<String, Map<String, FakeServletContext>> fakeServletContextMap;

	private EJBEndpointRegistry() {
		this.fakeServletContextMap = new ConcurrentHashMap<String, Map<String, FakeServletContext>>();
	}

	public static EJBEndpointRegistry getRegistry() {
		return registry;
	}

	/**
	 * Synchronized with unregister so the duplicate check and the get-or-create of the table and
	 * context happen as one step. Beans of the same module on the same path share one context, and
	 * each bean adds its own wrapper.
	 */
	public synchronized EJBEndpointExecutionWrapper register(StatelessSessionContainer ssContainer) {
		BeanInfo beanInfo = ssContainer.getBeanInfo();
		String contextPath = beanInfo.getWebservicesPair().getContext();
		// Adds a leading slash and writes it back to the bean info, so later reads of the bean
		// info, such as in unregister, use the same key; for example "hello" becomes "/hello".
		if (!contextPath.startsWith("/")) {
			contextPath = "/" + contextPath;
			beanInfo.getWebservicesPair().setContext(contextPath);
		}

		if (!IS_ALLOWED_DUPLICATED_CONTEXT_PATH) {
			Collection<FakeServletContext> fakeServletContextCollection = getFakeServletContexts(contextPath);
			if (fakeServletContextCollection != null) {
				// A context on this path from any other module rejects the deployment, while
				// contexts of the same module pass.
				for (FakeServletContext fakeServletContext : fakeServletContextCollection) {
					if (!beanInfo.getModuleName().equals(fakeServletContext.getModuleName())) {
						throw new WebservicesDeploymentException("ejb-context-path, " + contextPath + ", is already used by another application, "
								+ fakeServletContext.getModuleName());
					}
				}
			}
		}

		Map<String, FakeServletContext> fakeServletContextTable = fakeServletContextMap.get(contextPath);
		if (fakeServletContextTable == null) {
			fakeServletContextTable = new Hashtable<String, FakeServletContext>();
			fakeServletContextMap.put(contextPath, fakeServletContextTable);
		}

		FakeServletContext fakeServletContext = fakeServletContextTable.get(beanInfo.getModuleName());
		if (fakeServletContext == null) {
			fakeServletContext = new FakeServletContext(contextPath, beanInfo.getModuleName());
			fakeServletContextTable.put(fakeServletContext.getModuleName(), fakeServletContext);
		}

		EJBEndpointExecutionWrapper executionWrapper = new EJBEndpointExecutionWrapper(new FakeServletConfig(fakeServletContext, ssContainer));
		fakeServletContext.addExecutionWrapper(executionWrapper);
		logger.info("EJBEndpointRegistry#register: ExecutionWrapper=" + executionWrapper.getName());
		return executionWrapper;
	}

	/**
	 * Returns false when no context exists for the bean's path and module; otherwise removes and
	 * destroys the bean's wrapper and returns true.
	 */
	public synchronized boolean unregister(BeanInfo beanInfo) {
		String contextPath = beanInfo.getWebservicesPair().getContext();
		FakeServletContext fakeServletContext = getFakeServletContext(contextPath, beanInfo.getModuleName());
		if (fakeServletContext != null) {
			EJBEndpointExecutionWrapper executionWrapper = fakeServletContext.removeExecutionWrapper(beanInfo);
			executionWrapper.destroy();
			// The module's context is dropped once it holds no more wrappers, and the path entry
			// once no module's context is left on it.
			if (fakeServletContext.getEJBEndpointExecutionWrappers().isEmpty()) {
				Map<String, FakeServletContext> fakeServletContextTable = fakeServletContextMap.get(contextPath);
				fakeServletContextTable.remove(fakeServletContext.getModuleName());
				if (fakeServletContextTable.isEmpty()) {
					fakeServletContextMap.remove(contextPath);
				}
			}
			logger.info("EJBEndpointRegistry#unregister: ExecutionWrapper=" + executionWrapper.getName());
			return true;
		} else {
			return false;
		}
	}

	public FakeServletContext getFakeServletContext(String contextPath, String moduleName) {
		Map<String, FakeServletContext> fakeServletContextTable = fakeServletContextMap.get(contextPath);
		return (fakeServletContextTable != null) ? fakeServletContextTable.get(moduleName) : null;
	}

	private Collection<FakeServletContext> getFakeServletContexts(String contextPath) {
		Map<String, FakeServletContext> fakeServletContextTable = fakeServletContextMap.get(contextPath);
		return (fakeServletContextTable != null) ? fakeServletContextTable.values() : null;
	}

	/**
	 * Returns the first wrapper matched across the modules that share the path, or null when the
	 * path is unknown or no servlet path matches; Hashtable iteration order decides between
	 * modules.
	 */
	public EJBEndpointExecutionWrapper getEndpointWrapper(HttpServletRequestImpl httpServletRequest) {
		String contextPath = getContextPath(httpServletRequest);
		Collection<FakeServletContext> fakeServletContextCollection = getFakeServletContexts(contextPath);
		if (fakeServletContextCollection != null) {
			// Set before the lookup because getEJBEndpointExecutionWrapper strips the request's
			// context path from the URI to form the servlet path.
			httpServletRequest.setContextPath(contextPath);
			for (FakeServletContext fakeServletContext : fakeServletContextCollection) {
				EJBEndpointExecutionWrapper ejbEndpointExecutionWrapper = getEJBEndpointExecutionWrapper(httpServletRequest, fakeServletContext);
				if (ejbEndpointExecutionWrapper != null) {
					return ejbEndpointExecutionWrapper;
				}
			}
		}
		return null;
	}

	private String getContextPath(HttpServletRequestImpl httpServletRequest) {
		String contextPath = httpServletRequest.getContextPath();
		// When the request carries no context path, the first URI segment is used: "/ws/Hello"
		// gives "/ws". A single-segment URI such as "/Hello" leaves it empty.
		if (contextPath.equals("")) {
			String requestURI = httpServletRequest.getRequestURI();
			if (requestURI.startsWith("/") && requestURI.indexOf("/", 1) > 1) {
				contextPath = requestURI.substring(0, requestURI.indexOf("/", 1));
			}
		}
		return contextPath;
	}

	private EJBEndpointExecutionWrapper getEJBEndpointExecutionWrapper(HttpServletRequestImpl httpServletRequest, FakeServletContext fakeServletContext) {
		EJBEndpointExecutionWrapper ejbEndpointExecutionWrapper = null;

		String servletPath = httpServletRequest.getServletPath();
		// Only a request with no servlet path yet is matched, and one that already has a servlet
		// path yields null. For URI "/ws/Hello" and context "/ws" the servlet path is "/Hello",
		// and it is stored on the request only when a wrapper matches.
		if (servletPath == null) {
			servletPath = httpServletRequest.getRequestURI().substring(httpServletRequest.getContextPath().length());
			ejbEndpointExecutionWrapper = fakeServletContext.getEJBEndpointExecutionWrapperByServletPath(servletPath);
			if (ejbEndpointExecutionWrapper != null) {
				httpServletRequest.setServletPath(servletPath);
			}
		}

		return ejbEndpointExecutionWrapper;
	}
}
