/*
 * Finds the stateless session beans in an EJB module whose bean class carries @WebService or
 * @WebServiceProvider, and publishes them as JAX-WS endpoints. The static deploy filters the
 * containers, calls the license check, and hands the matches to a private instance. That instance
 * runs the endpoint deployment processor under the module's class loader. It then registers each
 * bean's URL pattern with WSEJBEndpointRegistry and initialises the returned execution wrapper.
 * Failures are logged and rethrown as WebservicesDeploymentException, and the caller's context
 * class loader is always restored.
 */
package jeus.webservices.jaxws.deployment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.jws.WebService;
import javax.xml.ws.WebServiceProvider;

import jeus.ejb.BeanContainer;
import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.SessionType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.EJBModule;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.jaxws.server.ejb.WSEJBEndpointRegistry;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.EndpointAdapterList;
import jeus.webservices.jaxws.transport.http.ejb.EJBContainer;
import jeus.webservices.jaxws.transport.http.ejb.EJBEndpointDeploymentProcessor;
import jeus.webservices.jaxws.transport.http.ejb.EJBResourceLoader;
import jeus.webservices.jaxws.transport.http.ejb.WSEJBEndpointExecutionWrapper;
import jeus.webservices.spi.EWSProviderImpl;

public class EJBEndpointPostDeployProcessor {
	public static final String className = EJBEndpointPostDeployProcessor.class.getName();
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
	
	private EJBModule ejbModule;
	private List<StatelessSessionContainer> statelessSessionContainerList;
	
	/**
	 * Returns true only when at least one matching bean was found and deployed. Annotated beans
	 * that are not stateless session beans are skipped without notice.
	 */
	public static boolean deploy(EJBModule ejbModule, Collection<BeanContainer> beanContainers) {
		List<StatelessSessionContainer> statelessSessionContainerList = new ArrayList<StatelessSessionContainer>();
		for (BeanContainer beanContainer : beanContainers) {
			BeanInfo beanInfo = beanContainer.getBeanInfo();
			Class<?> beanClass = beanInfo.getBeanClass();
			if (beanClass.isAnnotationPresent(WebService.class) || beanClass.isAnnotationPresent(WebServiceProvider.class)) {
				// The SessionBeanInfo cast is reached only after the short-circuit check confirms
				// a SESSION bean.
				if (EnterpriseBeanType.SESSION == beanInfo.getEJBType() && SessionType.STATELESS == ((SessionBeanInfo) beanInfo).getSessionType()) {
					statelessSessionContainerList.add((StatelessSessionContainer) beanContainer);
				}
			}
		}
		
		if (!statelessSessionContainerList.isEmpty()) {
			// The license check runs only when there is something to deploy, and before any
			// endpoint is built.
			EWSProviderImpl.validateLicense();
			(new EJBEndpointPostDeployProcessor(ejbModule, statelessSessionContainerList)).deploy();
			return true;
		} else {
			return false;
		}
	}
	
	private EJBEndpointPostDeployProcessor(EJBModule ejbModule, List<StatelessSessionContainer> statelessSessionContainerList) {
		this.ejbModule = ejbModule;
		this.statelessSessionContainerList = statelessSessionContainerList;
	}
	
	private void deploy() {
		Thread currentThread = Thread.currentThread();
		// Saved so the finally block can put the caller's loader back.
		ClassLoader callerClassLoader = currentThread.getContextClassLoader();

		ClassLoader classLoader = ejbModule.getClassLoader();
		EJBContainer container = new EJBContainer(ejbModule, statelessSessionContainerList);

		try {
			EJBEndpointDeploymentProcessor<EndpointAdapter> processor = new EJBEndpointDeploymentProcessor<EndpointAdapter>(classLoader, new EJBResourceLoader(ejbModule), container, new EndpointAdapterList());
			// Set just before process() so endpoint processing sees the module's classes.
			currentThread.setContextClassLoader(classLoader);
			
			List<EndpointAdapter> adapters = processor.process();
			for (StatelessSessionContainer statelessSessionContainer : statelessSessionContainerList) {
				BeanInfo beanInfo = statelessSessionContainer.getBeanInfo();
				// The result is null when no adapter matches this bean's class, and that null is
				// passed to addURLPattern unchanged.
				String urlPattern = getMatchedURLPattern(beanInfo, adapters);
				WSEJBEndpointExecutionWrapper endpointExecutionWrapper = WSEJBEndpointRegistry.getRegistry().addURLPattern(urlPattern, beanInfo);
				// Each wrapper receives the full adapter list, not only its own adapter.
				endpointExecutionWrapper.init(adapters);
			}
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new WebservicesDeploymentException(e.getMessage(), e);
		} finally {
			currentThread.setContextClassLoader(callerClassLoader);
		}
	}
	
	/**
	 * Returns the URL pattern of the first adapter whose endpoint implementation class equals the
	 * bean class, or null if none does.
	 */
	private String getMatchedURLPattern(BeanInfo beanInfo, List<EndpointAdapter> adapters) {
		for (EndpointAdapter endpointAdapter : adapters) {
			if (endpointAdapter.getEndpoint().getImplementationClass().equals(beanInfo.getBeanClass())) {
				return endpointAdapter.urlPattern;
			}
		}
		
		return null;
	}
}
