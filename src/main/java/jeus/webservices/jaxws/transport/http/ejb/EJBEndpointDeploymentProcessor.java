/*
 * Deploys each stateless session bean of an EJB module as a JAX-WS endpoint and works out its
 * address. process walks the module's stateless session containers. For each bean it sets the
 * shared namingEnvironment, builds an adapter through createAdapter and attaches an
 * EJBEndpointInvoker to it. makeURLPattern composes the URL pattern from WSEE12 settings, the
 * bean's EndpointDescription annotation and the service name. publishWSDLFiles turns that pattern
 * into a full address, registers the port component and publishes WSDL.
 */
package jeus.webservices.jaxws.transport.http.ejb;

import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.transport.http.DeploymentDescriptorParser;
import com.sun.xml.ws.transport.http.ResourceLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.deploy.JeusDeploymentException;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.logging.JeusLogger;
import jeus.webservices.annotation.EndpointDescription;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.jaxws.deployment.EndpointDeploymentProcessor;
import jeus.webservices.jaxws.server.ejb.EJBEndpointInvoker;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.wsee12.PortComponentInfo;
import jeus.webservices.jaxws.wsee12.PortComponentLinker;
import jeus.xml.binding.DescriptorBinder;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ServiceType;
import jeus.xml.binding.jeusDD.WsdlPublishType;

public class EJBEndpointDeploymentProcessor<A> extends EndpointDeploymentProcessor<A> {
    
    public EJBEndpointDeploymentProcessor(ClassLoader cl, ResourceLoader loader,
                                          Container container, DeploymentDescriptorParser.AdapterFactory<A> adapterFactory) throws MalformedURLException {
        super(cl, loader, container, adapterFactory);
    }

    @Override
    public List<A> process(DescriptorBinder descriptorBinder, JeusWebservicesDdType jeusWebservicesDD) throws JeusDeploymentException, IOException {
        List<A> adapters = new ArrayList<A>();
        // The cast requires the inherited module field to hold an EJBModule, otherwise a
        // ClassCastException stops deployment.
        List<StatelessSessionContainer> statelessSessionContainers = ((EJBModule) module).getStatelessSessionContainers();

        for (StatelessSessionContainer statelessSessionContainer : statelessSessionContainers) {
            SessionBeanInfo beanInfo = (SessionBeanInfo) statelessSessionContainer.getBeanInfo();
            // Inherited shared state, overwritten for every bean, so it holds the current bean's
            // environment while its adapter is created.
            namingEnvironment = beanInfo.getBeanNamingEnvironment();
            Class implementorClass = beanInfo.getBeanClass();

            EJBEndpointInvoker invoker = new EJBEndpointInvoker(statelessSessionContainer);

            A adapter = createAdapter(beanInfo.getBeanName(), implementorClass, invoker, jeusWebservicesDD);
            ((EndpointAdapter) adapter).setEJBEndpointInvoker(invoker);
            adapters.add(adapter);
        }

        return adapters;
    }


    /**
     * WSEE12 values win and the annotation only fills blanks. Example with nothing set, service
     * name "Calc" and makeName giving "CalcBean": relativeUrl "/CalcBean", contextPath "/Calc",
     * result "/Calc/CalcBean". With only contextPath "ctx" set, the result is
     * "/ctx/Calc/CalcBean".
     */
    protected String makeURLPattern(String name, Class<?> implementorClass, QName serviceQName) {
        String contextPath = wsee12.getEJBContextPath();
        String relativeUrl = wsee12.getEJBEndpointURL();
        // annotation processing
        EndpointDescription endpointDescription = implementorClass.getAnnotation(EndpointDescription.class);
        if (endpointDescription != null) {
            if (contextPath == null || contextPath.equals(""))
                contextPath = endpointDescription.contextPath();
            if (relativeUrl == null || relativeUrl.equals(""))
                relativeUrl = endpointDescription.endpointUrl();
        }
        String serviceName = makeServiceName(implementorClass);
        // Falls back to the WSDL service's local part when makeServiceName gives null or empty.
        if (serviceName == null || serviceName.equals(""))
            serviceName = serviceQName.getLocalPart();

        if (relativeUrl == null || relativeUrl.equals(""))
            if (contextPath == null || contextPath.equals(""))
                relativeUrl = "/" + makeName(implementorClass);
            else
                relativeUrl = "/" + serviceName + "/" + makeName(implementorClass);

        if (contextPath == null || contextPath.equals(""))
            contextPath = "/" + serviceName;
        // A slash is prepended only when missing, so the two parts always join as "/context/url".
        if (!contextPath.startsWith("/")) contextPath = "/" + contextPath;
        if (!relativeUrl.startsWith("/")) relativeUrl = "/" + relativeUrl;

        return contextPath + relativeUrl;
    }

    /**
     * With the EJB transport guarantee set, the pattern is a secure URL for the address registered
     * with PortComponentLinker and for the published ones. Each descriptor service entry recomputes
     * the address with its own wsdl-publish settings.
     */
    protected void publishWSDLFiles(String urlPattern, JeusWebservicesDdType jeusWebservicesDD, PortComponentInfo ptci) throws IOException {

        // No other context settings are given; the context mainly carries the secure URL list that
        // getServerUrl receives.
        ServiceGenContext serviceGenContext = new ServiceGenContext(null, null, null, 0);
        serviceGenContext.initSecureUrls();
        if (wsee12.isSetEJBTransportGuarantee()) serviceGenContext.addSecureUrl(urlPattern);
        // The registered address uses no wsdl-publish settings and is set before any WSDL is
        // published.
        String address = getServerUrl(null, urlPattern, serviceGenContext) + urlPattern;
        logger.info("Service endpoint address=" + address);
        ptci.setAddress(address);

        PortComponentLinker.getRegistry().registerService(ptci);

        if(jeusWebservicesDD != null) {
            for (ServiceType serviceType : jeusWebservicesDD.getService()) {
                // A null service entry gets the same server URL as the registered address.
                WsdlPublishType wsdlPublishType = serviceType != null ? serviceType.getWsdlPublish() : null;
                address = getServerUrl(wsdlPublishType, urlPattern, serviceGenContext) + urlPattern;
                publishWSDLFiles(serviceType, address);
            }
        } else {
            // Without a descriptor, WSDL is published once at the registered address.
            publishWSDLFiles(null, address);
        }
    }

    private static final String LOGGER_NAME = EJBEndpointDeploymentProcessor.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(LOGGER_NAME);
}
