/*
 * Registers, after an EJB module deploys, the stateless session beans flagged as web service
 * providers that carry neither @WebService nor @WebServiceProvider, as JAX-RPC endpoints. The
 * static deploy filters the containers, checks the license and passes the matches to an instance.
 * Its deploy builds the JAX-RPC runtime info once for one shared fake servlet context, then maps
 * each bean to its URL pattern and initialises its execution wrapper.
 */
package jeus.webservices.jaxrpc.deployment;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.jws.WebService;
import javax.xml.ws.WebServiceProvider;

import jeus.ejb.BeanContainer;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.management.j2ee.EJBModule;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.jaxrpc.server.EJBEndpointRegistry;
import jeus.webservices.jaxrpc.server.http.ejb.EJBEndpointExecutionWrapper;
import jeus.webservices.jaxrpc.server.http.ejb.FakeServletContext;
import jeus.webservices.jaxrpc.server.http.ejb.JAXRPCEJBRuntimeInfoProcessor;
import jeus.webservices.spi.EWSProviderImpl;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class EJBEndpointPostDeployProcessor {

    public static final String className = EJBEndpointPostDeployProcessor.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    private EJBModule ejbModule;
    private List<BeanInfo> beanInfoList;

    @SuppressWarnings("unchecked")
    public static boolean deploy(EJBModule ejbModule, Collection<BeanContainer> beanContainers) {

        List<BeanInfo> beanInfoList = new ArrayList<BeanInfo>();

        for (BeanContainer beanContainer : beanContainers) {
            Class beanClass = beanContainer.getBeanInfo().getBeanClass();
            if (beanContainer instanceof StatelessSessionContainer &&
                    ((StatelessSessionContainer) beanContainer).isWebserviceProvider() &&
                    !beanClass.isAnnotationPresent(WebService.class) &&
                    !beanClass.isAnnotationPresent(WebServiceProvider.class)
            ) {
                beanInfoList.add(beanContainer.getBeanInfo());
            }
        }
        if (!beanInfoList.isEmpty()) {
            // The license is checked only when there is at least one endpoint to deploy.
            EWSProviderImpl.validateLicense();
            EJBEndpointPostDeployProcessor processor = new EJBEndpointPostDeployProcessor(ejbModule, beanInfoList);
            processor.deploy();
            return true;
        } else
            return false;
    }

    private EJBEndpointPostDeployProcessor(EJBModule ejbModule, List<BeanInfo> beanInfoList) {
        this.ejbModule = ejbModule;
        this.beanInfoList = beanInfoList;
    }

    private void deploy() {
        String urlPattern;
        WebservicesPair webservicesPair;

        // Every bean in the list is registered in the context chosen by the first bean's
        // webservices pair and module name.
        webservicesPair = beanInfoList.get(0).getWebservicesPair();

        try {
            FakeServletContext fakeServletContext =
                    EJBEndpointRegistry.getRegistry().getFakeServletContext(webservicesPair.getContext(), beanInfoList.get(0).getModuleName());

            // The module is set before the runtime info is built from this context. The runtime
            // info is set before any URL pattern is added.
            fakeServletContext.setEJBModule(ejbModule);

            JAXRPCEJBRuntimeInfoProcessor processor =
                    new JAXRPCEJBRuntimeInfoProcessor(ejbModule.getClassLoader(), fakeServletContext);
            JAXRPCRuntimeInfo jaxRPCRuntimeInfo = processor.process();
            fakeServletContext.setJAXRPCRuntimeInfo(jaxRPCRuntimeInfo);

            EJBEndpointExecutionWrapper ejbEndpointExecutionWrapper;

            for (BeanInfo beanInfo : beanInfoList) {
                // Yields null when no runtime endpoint has this bean's class, and that null is
                // passed on to addURLPattern unchanged.
                urlPattern = getMatchedURLPattern(beanInfo, jaxRPCRuntimeInfo);

                fakeServletContext.addURLPattern(urlPattern, beanInfo);

                ejbEndpointExecutionWrapper = fakeServletContext.getExecutionWrapper(beanInfo);
                ejbEndpointExecutionWrapper.init();
            }

        } catch (Throwable e) {
            // Any Throwable, errors included, is logged at SEVERE and rethrown as
            // WebservicesDeploymentException, so one failing bean aborts the remaining ones.
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WebservicesDeploymentException(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private String getMatchedURLPattern(BeanInfo beanInfo, JAXRPCRuntimeInfo jaxRPCRuntimeInfo) {
        Iterator iter = jaxRPCRuntimeInfo.getEndpoints().iterator();
        while (iter.hasNext()) {
            RuntimeEndpointInfo runtimeEndpointInfo = (RuntimeEndpointInfo) iter.next();
            if (runtimeEndpointInfo.getImplementationClass().equals(beanInfo.getBeanClass())) {
                return runtimeEndpointInfo.getUrlPattern();
            }
        }
        return null;
    }
}
