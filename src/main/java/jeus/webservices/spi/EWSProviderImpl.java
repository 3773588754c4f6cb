/*
 * Implements the web-services provider that the EJB, web and application-client deployers call
 * into at each stage: pre-deploy, post-deploy, service-ref processing, endpoint registration and
 * unregistration, and request dispatch. Most methods pick one of two JAX-RPC stacks through
 * IS_JAXRPC_RI, the built-in runtime or the Axis-based one, after first checking whether the bean
 * or module is a JAX-WS endpoint. Deployment descriptors are paired into WebservicesPair or
 * ServiceRefPair objects and handed to stub and service generators. The resulting endpoints go
 * into per-stack registries that registerEJBEndpoint fills, getRegisteredEndpointWrapper reads per
 * HTTP request, and unregisterEJBEndpoint empties.
 */
package jeus.webservices.spi;

import org.apache.axis.description.OperationDesc;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Stateless;
import javax.jws.WebService;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.transaction.TransactionManager;
import javax.xml.bind.JAXBException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceProvider;

import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.ejb.BeanContainer;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.AppClientModule;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.tool.ddinit.DDInitializer;
import jeus.util.ExecutionContext;
import jeus.util.LicenseException;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.message.JeusMessage_EJB8;
import jeus.webservices.deploy.client.AppClientWSStubGenerator;
import jeus.webservices.deploy.client.EJBContainerWSStubGenerator;
import jeus.webservices.deploy.client.ServiceRefDeployer;
import jeus.webservices.deploy.client.WSStubGenerator;
import jeus.webservices.deploy.client.WebContainerWSStubGenerator;
import jeus.webservices.deploy.service.IncompleteServiceRefRegistry;
import jeus.webservices.deploy.service.ServiceClientDDInitializer;
import jeus.webservices.deploy.service.ServiceDdInitializer;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.deploy.service.ServiceGenerator;
import jeus.webservices.ext.providers.JeusEjbProvider;
import jeus.webservices.jaxrpc.ClientType;
import jeus.webservices.jaxrpc.deployment.ClientStubGenerator;
import jeus.webservices.jaxrpc.deployment.EJBEndpointPreDeployProcessor;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.deployment.ServletEndpointPreDeployProcessor;
import jeus.webservices.jaxrpc.server.EJBEndpointRegistry;
import jeus.webservices.jaxrpc.server.JAXRPCInterceptor;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCContextListener;
import jeus.webservices.jaxws.deployment.EJBEndpointPostDeployProcessor;
import jeus.webservices.jaxws.encoding.XmlDataContentHandler;
import jeus.webservices.jaxws.server.ejb.EJBEndpointInstanceResolver;
import jeus.webservices.jaxws.server.ejb.JAXWSInterceptor;
import jeus.webservices.jaxws.server.ejb.WSEJBEndpointRegistry;
import jeus.webservices.jaxws.transport.http.ejb.WSEJBEndpointExecutionWrapper;
import jeus.webservices.jaxws.transport.http.servlet.ServletEndpointInspector;
import jeus.webservices.jaxws.transport.http.servlet.WSServletContextListener;
import jeus.webservices.jaxws.wsee12.PortComponentLinker;
import jeus.webservices.server.EjbEndpointRegistry;
import jeus.webservices.server.EjbEndpointTie;
import jeus.webservices.server.EjbEndpointWrapper;
import jeus.webservices.server.http.WebservicesContextListener;
import jeus.webservices.server.http.WebservicesServlet;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.ServiceImplBeanType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

import org.xml.sax.SAXException;

public class EWSProviderImpl extends EWSProvider {

	/**
	 * Fully qualified class name, used both as the logger name and as a public identifier.
	 */
	public final static String className = EWSProviderImpl.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
    
    /**
     * True when the system property is absent or equals "false" in any case, which selects the
     * built-in JAX-RPC runtime; any other value, such as -Djeus.webservices.jaxrpc.axis=true,
     * makes it false and routes every branch below to the Axis-based stack.
     */
    public static final boolean IS_JAXRPC_RI = 
        System.getProperty("jeus.webservices.jaxrpc.axis", "false").equalsIgnoreCase("false");
    
    /**
     * Boolean.getBoolean is true only when the property's value is the string "true", ignoring
     * case; a missing or other value gives false.
     */
    public static final boolean JAXRPC_WSPOLICY = 
    	Boolean.getBoolean("jeus.webservices.jaxrpc.wspolicy"); 
    
    /**
     * Compared with the parsed application-client descriptor version: "1.4" parses to 1.4 and is
     * below it, so the legacy stub path runs, while "5" equals it and takes the
     * port-component-link path.
     */
    private static final double JAVAEE_VERSION_5 = 5;
    
    static {
    	// Runs once at class load, so the deprecation banner is printed as soon as the provider is
    	// loaded with the Axis stack selected, before any deployment happens.
    	if (!IS_JAXRPC_RI) {
    		if(logger.isLoggable(Level.WARNING)) {
    			logger.warning("===============================================================================");
    			logger.warning("'jeus.webservices.jaxrpc.axis' is deprecated and will be removed in the future.");
    			logger.warning("===============================================================================");
    		}
    	}
    	   	
    	// Initialised here so the XML data content handler is in place before any endpoint or stub
    	// created by this class handles a message.
    	XmlDataContentHandler.init();
    }
  
    /**
     * Called only after a deployable web-service artifact has been found, so modules without web
     * services never need a standard-edition license. When the check fails, license info is
     * fetched before LicenseException is thrown; when it passes, the Axis deprecation banner is
     * logged again for each deployment that uses that stack.
     */
    public static void validateLicense() {
        if (!Runner.checkLicenseEdition(Runner.LIC_EDITION_STANDARD)) {
            Runner.getLicenseInfo();
            throw new LicenseException("invalid license");
        }
        
        if (!IS_JAXRPC_RI) {
	        if(logger.isLoggable(Level.WARNING)) {
				logger.warning("===============================================================================");
				logger.warning("'jeus.webservices.jaxrpc.axis' is deprecated and will be removed in the future.");
				logger.warning("===============================================================================");
	        }
        }
    }

    /**
     * The pair is built first and kept on moduleInfo, because the Axis branch tests it here and
     * registerEJBEndpoint and unregisterEJBEndpoint read it later through the bean info. The
     * built-in runtime does nothing under fastDeploy. Otherwise it returns the generator's result
     * only when descriptors load, and false when none are present.
     */
    public boolean preDeploy(EJBModule ejbModule, ModuleInfo moduleInfo, boolean fastDeploy, boolean keepGenerated) throws JeusDeploymentException {
        makeWebservicePair(ejbModule.getRootArchive(), moduleInfo);
        if(IS_JAXRPC_RI) {
        	if (!fastDeploy) {
	            PreDeployProcessor deployProcessor = new EJBEndpointPreDeployProcessor(ejbModule);
	            if (deployProcessor.loadDescriptors()) {
	                validateLicense();
	                return deployProcessor.generateService(ejbModule.getAppClassLoader(), keepGenerated);
	            }
	        }
        }
        else {
        	if(moduleInfo.getWebservicesPair() != null) {
        		validateLicense();
        		
				// processWebserviceEndpoint checks the pair again, regenerates the service
				// artifacts and rebuilds the pair, so true here means generation and re-reading
				// both succeeded.
				return processWebserviceEndpoint(moduleInfo, ejbModule, ejbModule.getRootArchive(), 
								ejbModule.getAppClassLoader(), fastDeploy, keepGenerated);
        	}
        }
        return false;
    }
    
	/**
	 * JAX-WS detection comes first and wins: if any annotated implementor classes are found, the
	 * JAX-RPC descriptors are never examined for this web module.
	 */
	public boolean preDeploy(WebModule webModule, Context context, boolean fastDeploy, boolean keepGenerated) throws Exception {
    	if(webModule == null) return false;
    	
		Map<String, Class<?>> classMap = ServletEndpointInspector.inspect(context.getContextDescriptor(),
				   															context.getWebAppDesc(),
				   															context.getContextLoader(), 
				   															webModule.getRootArchive());
		if(!classMap.isEmpty()) {
			validateLicense();
			
			// The class map is stored as a context attribute before the listener is added, so
			// WSServletContextListener can read it when the context starts.
			context.setAttribute(WSServletContextListener.JAXWS_IMPLEMENTOR_CLASSES, classMap);
			ListenerDescriptor desc = new ListenerDescriptor();
			desc.setListenerClass(WSServletContextListener.className);
			context.getWebAppDesc().addListenerDescriptor(desc);
			return true;
		}

		if (IS_JAXRPC_RI) 
		{
			PreDeployProcessor deployProcessor = new ServletEndpointPreDeployProcessor(webModule, context);
			if (deployProcessor.loadDescriptors()) 
			{
				validateLicense();
				// Under fastDeploy generation is skipped, yet the listener is still registered and
				// true is returned, so earlier generated artifacts are expected to be present.
				if (!fastDeploy) deployProcessor.generateService(context.getContextLoader(), keepGenerated);
				
				ListenerDescriptor desc = new ListenerDescriptor();
				desc.setListenerClass(JAXRPCContextListener.className);
				context.getWebAppDesc().addListenerDescriptor(desc);
				return true;
			}
		} 
		else 
		{
			// Presence of WEB-INF/webservices.xml is the only trigger on the Axis path; without it
			// the module is treated as having no endpoints and false is returned.
			if(webModule.getRootArchive().contains("WEB-INF" + File.separator + "webservices.xml")) {
				validateLicense();
				
				WebservicesType webservicesDD = (WebservicesType) new WebservicesDeploymentDescriptorFile("WEB-INF")
		            											   .getDeploymentDescriptor(webModule.getRootArchive());
				deployWebservices(context, webservicesDD, webModule.getRootArchive(), fastDeploy, keepGenerated);
				
				return true;
			}
		}
		return false;
	}

	/**
	 * The JAX-WS post-deploy step runs first for every EJB module. The built-in JAX-RPC step runs
	 * only when JAX-WS handled nothing, and the Axis stack has no post-deploy work here.
	 */
	public boolean postDeploy(EJBModule ejbModule, Collection<BeanContainer> beans) {
    	
    	if(EJBEndpointPostDeployProcessor.deploy(ejbModule, beans)) return true;
 
    	if(!IS_JAXRPC_RI)  return false;
    	
    	return jeus.webservices.jaxrpc.deployment.EJBEndpointPostDeployProcessor.deploy(ejbModule, beans);
    }

	/**
	 * The result is whatever List.add returns. A bean class annotated for JAX-WS gets the JAX-WS
	 * interceptor even if it is also a JAX-RPC provider, and the JAX-RPC interceptor is added only
	 * with the built-in runtime.
	 */
	public boolean addInterceptor(StatelessSessionContainer ejbContainer, List<Interceptor> interceptorList) {
    	if(isJAXWSWebService(ejbContainer.getBeanInfo().getBeanClass())) {
    		return interceptorList.add(new JAXWSInterceptor());
    	}
    	
    	if(!IS_JAXRPC_RI)  return false;
    	
    	if (ejbContainer.isWebserviceProvider())
			return interceptorList.add(new JAXRPCInterceptor());
        
        return false;
    }

	/**
	 * Relies on WSEJBEndpointRegistry already holding a wrapper for this bean, which
	 * registerEJBEndpoint creates. Injection goes into the endpoint's instance resolver rather
	 * than only the bean, so the resolver sees the bean's naming environment.
	 */
	public boolean doInjection(SessionContextImpl ctx, SessionBeanInfo beanInfo) {
    	if(isJAXWSWebService(beanInfo.getBeanClass())) {
    		// Endpoint instance처리를 위한 특수한 InstanceResolver에 대한 EJB 객체 Env injection 이 필요하다.
			WSEJBEndpointExecutionWrapper endpointWrapper = WSEJBEndpointRegistry.getRegistry().getEndpointWrapper(beanInfo);
			EJBEndpointInstanceResolver<Object> instanceResolver = endpointWrapper.getEJBEndpointInstanceResolver();
            ExecutionContext ec = ((BaseBeanContainer)ctx.getContainer()).getExecutionContext();
        	// The status and both pushed contexts make the injection run as if inside the bean
        	// container. The finally block undoes them in reverse push order and resets the status
        	// to NONE even when setBeanInstance throws.
        	ctx.setStatus(BeanState.DEP_INJECTION);
            ExecutionContext.push(ec);
            BaseBeanContainer.pushEJBContext(ctx);
            try {
            	instanceResolver.setBeanInstance(ctx.getBean(), beanInfo.getBeanNamingEnvironment());
            }
            finally {
            	BaseBeanContainer.popEJBContext();
                ExecutionContext.pop();
                ctx.setStatus(BeanState.NONE);
            }
    		return true;
    	}
    	return false;
    }
	
    /**
     * Returns false for a client module without a standard descriptor. Returns true only when the
     * Axis stub generator ran or the built-in generator reported success.
     */
    public boolean processServiceRefs(AppClientModule appClientModule
    								, boolean fastDeploy
    								, boolean keepGenerated
    								, JeusClientDdType jeusClientDdType
    								, ApplicationClientType applicationClientType
    								) throws Exception {
    	if(applicationClientType == null)
            return false;
    	
        // When the JEUS client descriptor has no service refs, they are derived from the module
        // and the descriptor is checked again; if it is still empty, there is nothing to process.
        if (jeusClientDdType.getServiceRef() == null) {
	    	ServiceClientDDInitializer.makeJeusWebservicesclientDdFromAppModule(
							            				appClientModule.getRootArchive(), 
							            				applicationClientType, 
							            				jeusClientDdType);    	
        }
    	
        if(jeusClientDdType.getServiceRef() == null)
            return false;
        
        List<ServiceRefPair> serviceRefPairs = ServiceRefPair.makePairList(applicationClientType, 
														                    jeusClientDdType.getServiceRef());
 
    	if (Double.parseDouble(applicationClientType.getVersion()) < JAVAEE_VERSION_5) {
	        if (!IS_JAXRPC_RI) {
	        	
	        	WSStubGenerator wsStubGenerator = new AppClientWSStubGenerator(appClientModule, serviceRefPairs);
				// Stubs are written into the client archive itself, and fastDeploy and
				// keepGenerated are passed as false whatever the caller asked for.
				wsStubGenerator.generate(appClientModule.getRootArchive().getArchiveUri(), false, false);
				
				return true;
			}
	        else {
	        	// With fastDeploy set on the built-in runtime, no stubs are generated and the
	        	// method falls through to return false.
	        	if (!fastDeploy) {
	        		return ClientStubGenerator.generate(appClientModule, serviceRefPairs, 
	        											ClientType.APP_CLIENT, keepGenerated, 
	        											jeusClientDdType);
	        	}
	        }
    	}
    	else {
    		// Java EE 5 and later clients need no generated stubs; each ref's port-component link
    		// is resolved, and the method still returns false.
    		for (ServiceRefPair serRefPair : serviceRefPairs) {
    		    PortComponentLinker.processPortComponentLink(serRefPair.getExtRef(), serRefPair.getStdRef()); 

    		}
    	}
    	
        return false;
    }
    
	/**
	 * Pairs every service-ref of the bean with its JEUS client entry. It returns true after
	 * storing the pairs on beanInfo when either generator succeeds, and false when the bean has no
	 * service-refs.
	 */
	@SuppressWarnings("unchecked")
	public boolean processServiceRefs(EJBModule ejbModule 
								    , boolean fastDeploy
								    , boolean keepGenerated
								    , JeusEjbDdType jeusEjbDdType
								    , EjbJarType ejbJarType
								    , BeanInfo beanInfo
								    , FileArchive clientViewHome) throws EJBDescriptorValidationException,
																		IOException, 
																		JAXBException, 
																		JeusDeploymentException {
		List<ServiceRefPair> serviceRefPairs = new ArrayList<ServiceRefPair>();
		
	    for (ServiceRefType stdRef : beanInfo.getServiceRefs()) {
	        ServiceClientType extRef = beanInfo.getWebservicesClientDD(stdRef);
	        
	        // build the client DD from the module when it is missing
	        if (extRef == null) {
	        	ServiceClientDDInitializer.makeJeusWebservicesclientDdFromEjbModule(
															            				ejbModule.getRootArchive(), 
															            				ejbJarType, 
															            				jeusEjbDdType);
	        	extRef = beanInfo.getWebservicesClientDD(stdRef);
	        }
	        
	        serviceRefPairs.add(new ServiceRefPair(stdRef, extRef));
	    }
		
		// A built-in generation that reports false is not final: with at least one ref, control
		// continues to the EJB-container stub generator below even on the built-in runtime.
		if(IS_JAXRPC_RI && !fastDeploy) {
			boolean isGenerated = ClientStubGenerator.generate(ejbModule, serviceRefPairs
													, ClientType.EJB_CLIENT, keepGenerated
													, jeusEjbDdType);
			if(isGenerated) {
				beanInfo.setServiceRefPairs(serviceRefPairs);
				return true;
			}
		}
		
		if(serviceRefPairs.size() > 0) {
			WSStubGenerator wsStubGenerator = new EJBContainerWSStubGenerator(ejbModule, serviceRefPairs, clientViewHome);
			try {
				wsStubGenerator.generate(clientViewHome.getArchiveUri(), fastDeploy, keepGenerated);
				beanInfo.setServiceRefPairs(serviceRefPairs);
				
				return true;
			} catch (Throwable t) {
				throw new EJBDeploymentException("service-ref deployment failed", t);
			}
		}
		
    	return false;
	}
	
	/**
	 * Runs only for web.xml 2.3 or 2.4 descriptors that have a JEUS web descriptor. Once pairs
	 * exist it always binds them and returns true, even if fastDeploy skipped generation.
	 */
	public boolean processServiceRefs(WebModule wm
									, boolean fastDeploy
									, boolean keepGenerated 
									, ContextType webExtDD
									, Context context) throws Exception {
		if(wm == null) return false;
		
        WebAppDescriptor wad = context.getWebAppDesc();
		
        // check if processServiceRef should be done. 
        if (webExtDD == null ||  !(wad.isWebApp_2_3() || wad.isWebApp_2_4())) return false;
		
		List<ServiceRefPair> serviceRefPairs = ServiceRefPair.makePairList(wm.getRootArchive(), wad.getWebApp(), webExtDD);
		if(serviceRefPairs == null || serviceRefPairs.size() == 0) return false;

		if (IS_JAXRPC_RI) 
		{
			if(!fastDeploy)
				ClientStubGenerator.generate(wm, serviceRefPairs, ClientType.SERVLET_CLIENT, keepGenerated, webExtDD);
		}		
		else 
		{
			File outputDirFile = wm.getModuleGenerationDirectory();
	        // The Axis generator writes into the module generation directory, so it is created
	        // first if absent.
	        if (!outputDirFile.exists()) outputDirFile.mkdirs();
	        
	        WSStubGenerator wsStubGenerator = new WebContainerWSStubGenerator(context.getContextLoader(), 
	        																  context.getServletContextName(),
	        																  serviceRefPairs, 
	        																  wm.getRootArchive());
	        wsStubGenerator.generate(outputDirFile.getAbsolutePath(), fastDeploy, keepGenerated);
		}
		
		// Local and forced binding flags are passed to the InitialContext so each service ref is
		// bound for this server, replacing any existing entry.
		Hashtable<String, String> envs = new Hashtable<String, String>();
		envs.put("jeus.jndi.jns.localbindings", "true");
		envs.put("jeus.jndi.jns.forcedbindings", "true");
		
		InitialContext ctx = new InitialContext(envs);
		
		for (ServiceRefPair pair : serviceRefPairs) 
		{
			// Names are prefixed with the context's binding name and a slash; a binding name of
			// "myapp" gives refs under "myapp/".
			ServiceRefDeployer.bindServiceRef(ctx, context.getBindingName() + "/", pair, context.getContextLoader());	
	    }
	
		return true;
	}
    
    /**
     * With the built-in runtime, the context comes from the current container invocation, keyed by
     * the MessageContext class name, and is null outside an invocation. With Axis, it is the
     * context Axis holds for the current call.
     */
    public MessageContext getMessageContext() {
		if (IS_JAXRPC_RI) {
			Invocation invocation = BaseBeanContainer.getCurrentInvocation();
			if (invocation != null)
				return (MessageContext) invocation.getContext(MessageContext.class.getName());
			else
				return null;
		}
		else {
			return org.apache.axis.MessageContext.getCurrentContext();
		}
	}

	/**
	 * Uses the same two sources as getMessageContext and narrows them to SOAPMessageContext.
	 * Returns null when neither source supplies a context.
	 */
	public SOAPMessage getSOAPMessage() {
		SOAPMessageContext soapMessageContext = null;
		
		if (IS_JAXRPC_RI) {
			Invocation invocation = BaseBeanContainer.getCurrentInvocation();
			if (invocation != null) 
				soapMessageContext = (SOAPMessageContext) invocation.getContext(MessageContext.class.getName());
		}
		else {
			soapMessageContext = org.apache.axis.MessageContext.getCurrentContext();
		}
		
		if (soapMessageContext != null)
			return soapMessageContext.getMessage();
		else 
			return null;
	}
	
	/**
	 * Checks run in order: a JAX-WS annotation, then the built-in JAX-RPC provider flag, then the
	 * Axis descriptor chain. Each required Axis setting that is missing raises ContainerException
	 * naming the missing item.
	 */
	public boolean registerEJBEndpoint(StatelessSessionContainer ejbContainer) throws ContainerException {
		BeanInfo beanInfo = ejbContainer.getBeanInfo();
		
		/** JAX-WS */
		// JSR-181
		if(isJAXWSWebService(beanInfo.getBeanClass()))
			return WSEJBEndpointRegistry.getRegistry().register(ejbContainer) != null;
		
		/** JAX-RPC */
		if(IS_JAXRPC_RI) {
			// If JAX-RPC Web-Service Provider
			if(ejbContainer.isWebserviceProvider())
				return EJBEndpointRegistry.getRegistry().register(ejbContainer) != null;
		}
		
		/** New EJBEndpoint Registration for configuration in a <jeus-webservices-dd.xml>
		 *  'EjbEndpointRegistry' may contain EjbEndpoint(JAX-RPC), EjbResourceRouter */
		else {
			if(ejbContainer.isWebserviceProvider()) {
				WebservicesPair wsPair = beanInfo.getWebservicesPair();
				if(wsPair == null) throw new ContainerException("No jeus-webservices-dd.xml found for EJB Name : " + 
						beanInfo.getBeanName());
				String pcName = wsPair.getPortComponentNameByEjbLinkName(beanInfo.getBeanName());
				if(pcName == null) throw new ContainerException("No <port-component> found in webservices.xml for EJB Name : " + 
						beanInfo.getBeanName());
				String endpointURL = wsPair.getEndpointURLByPortComponentName(pcName);
				if(endpointURL == null) 
					throw new ContainerException("The 'ejb-endpoint-url' is not specified in jeus-webservices-dd.xml for port compoenent : " 
							+ pcName);
				String context = wsPair.getContext();
				if(context == null)
					throw new ContainerException("The 'ejb-context-path' is not specified in jeus-webservices-dd.xml");
				else {
					/** JAX-RPC Optimal Tie */
					String tieClassName = wsPair.getTieClassByPortComponentName(pcName);
					if(tieClassName == null)
						throw new ContainerException("No tie class for port '" + pcName + "' found in the jeus-webservices-dd.xml");
					try {
						// The tie class is loaded through the bean container's class loader and
						// must declare a public (BeanInfo, StatelessSessionContainer, String)
						// constructor; the last argument is the port-component name.
						Class tieClass = ejbContainer.getClassLoader().loadClass(tieClassName);
						Constructor cstr = tieClass.getConstructor(new Class[]{BeanInfo.class, 
								StatelessSessionContainer.class, 
								String.class});
						EjbEndpointTie tie = (EjbEndpointTie) cstr.newInstance(new Object[]{beanInfo, ejbContainer, pcName});
						// The char is concatenated onto the String, so a context "ws" and endpoint
						// URL "/Hello" give "/ws/Hello", the key under which the tie is
						// registered.
						String endpointRelativeUrl = '/' + context + endpointURL;
						tie.init(endpointRelativeUrl);
						EjbEndpointRegistry registry = EjbEndpointRegistry.getRegistry();
						// The context is registered against the module's archive URI before the
						// tie itself, so lookups by URL can resolve the owning module.
						registry.registerContext(context
												 , beanInfo.getModuleInfo().getModule().getRootArchive().getArchiveUri());
						registry.register(endpointRelativeUrl, tie);
					}catch (Throwable ex) {
						throw new ContainerException(JeusMessage_EJB7._4667, ex);
					}
					
					if (logger.isLoggable(JeusMessage_EJB7._4664_LEVEL))
						logger.logp(JeusMessage_EJB7._4664_LEVEL, "StatelessSessionContainer", "initializePool", JeusMessage_EJB7._4664);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Mirrors registerEJBEndpoint's order. JAX-WS and built-in JAX-RPC beans are removed from
	 * their registries and that result is returned. Axis beans are removed through a context-wide
	 * sweep.
	 */
	public boolean unregisterEJBEndpoint(SessionBeanInfo beanInfo) throws ContainerException {
		if(isJAXWSWebService(beanInfo.getBeanClass())) 
			return WSEJBEndpointRegistry.getRegistry().unregister(beanInfo);
		
		if(IS_JAXRPC_RI) {
			if(beanInfo.getServiceEndpointClassName() != null) {
				return EJBEndpointRegistry.getRegistry().unregister(beanInfo);
			}
		}
		else {
			if(beanInfo.getServiceEndpointClassName() != null) {
				WebservicesPair wsPair = beanInfo.getWebservicesPair();
				if(wsPair == null) throw new ContainerException("No webservices.xml found in the archive.");
				String pcName = wsPair.getPortComponentNameByEjbLinkName(beanInfo.getBeanName());
				if(pcName == null) throw new ContainerException("No <port-component> found in webservices.xml for EJB Name : " + 
						beanInfo.getBeanName());
				String context = wsPair.getContext();
				
				EjbEndpointRegistry registry = EjbEndpointRegistry.getRegistry();
				// unregister the context
				registry.unregisterContext(context);

				// Normalises the prefix so context "ws" becomes "/ws/". Ties are then matched by
				// URL prefix, covering every endpoint under this context and not only this bean's
				// port.
				context = '/' + context;
				if(!context.endsWith("/")) context += "/";
				// unregister EjbEndpointTies in this context
				for(Iterator iter = EjbEndpointRegistry.getRegistry().getTiesByUrlPrefix(context).iterator();iter.hasNext();) {
					EjbEndpointTie tie = (EjbEndpointTie) iter.next();
					// Each tie is destroyed before its URL is removed from the registry.
					if(tie != null) {
						tie.destroy();
						registry.unregister(tie.getUrl());
					}
				}
				// unregister alternative URIs
				EjbEndpointRegistry.getRegistry().unregisterAlternativeUriByPrefix(context);

				// unregister IncompleteServiceRefs
				String serviceModulePath = DeploymentContext.currentContext().getJ2EEModule().getRootArchive().getArchiveUri();
				IncompleteServiceRefRegistry.getRegistry().unregister(serviceModulePath);
			}
		}
		return false;
	}
	
	/**
	 * Called per HTTP request. The JAX-WS registry is tried first, then the active JAX-RPC stack;
	 * on Axis, an exact endpoint match is tried before a resource router. Returns null when no EJB
	 * endpoint matches the request.
	 */
	public ExecutionWrapper getRegisteredEndpointWrapper(HttpServletRequestImpl httpServletRequest) {
		ExecutionWrapper executionWrapper = WSEJBEndpointRegistry.getRegistry().getEndpointWrapper(httpServletRequest);
		if(executionWrapper != null)
			return executionWrapper;
		if(IS_JAXRPC_RI)
			executionWrapper = EJBEndpointRegistry.getRegistry().getEndpointWrapper(httpServletRequest);
		else {
			executionWrapper = EjbEndpointRegistry.getRegistry().getEjbEndpointWrapper(httpServletRequest.getRequestURI());
			if(executionWrapper == null)
				executionWrapper = EjbEndpointRegistry.getRegistry().getResourceRouterWrapper(httpServletRequest.getRequestURI());
		}
		return executionWrapper;
	}
	
	/**
	 * Expects the invocation parameters to be the Axis message context first and the target
	 * OperationDesc second. The bean instance is stored as the target object, and the operation's
	 * method is re-resolved on the instance's own class by name and parameter types, so
	 * invokeSuper dispatches to the bean rather than the interface method.
	 */
	public boolean invokeJeusEjbProvider(Object caller, Invocation invocation) throws Exception {
		if(caller instanceof JeusEjbProvider) {
			/* target bean를 찾기위한 insight method resolution */
			Object[] parameters = invocation.getParameters();
			org.apache.axis.MessageContext msgContext = (org.apache.axis.MessageContext) parameters[0];
			OperationDesc targetOperation = (OperationDesc) parameters[1];
			msgContext.setProperty(EjbEndpointWrapper.EJB_ENDPOINT_TARGET_OBJECT, invocation.getInstance());
			// getMethod finds only public methods, so a matching method that is not public raises
			// NoSuchMethodException out of this call.
			Method method = invocation.getInstance().getClass().getMethod(invocation.getMethod().getName(), 
					invocation.getMethod().getParameterTypes());
			targetOperation.setMethod(method);
			((JeusEjbProvider)caller).invokeSuper(msgContext); 
			return true;
		}
		return false;
	}
	
	/**
	 * Answers true for a null caller as well as for a JeusEjbProvider; every other caller gives
	 * false.
	 */
	public boolean isServiceEndpoint(Object caller) {
		if(caller != null && !(caller instanceof JeusEjbProvider))
			return false;
		return true;
	}
	
	/**
	 * These three methods only forward to ServiceClientDDInitializer, exposing its
	 * client-descriptor generation through the provider interface.
	 */
	public JeusWebservicesClientDdType makeJeusWebservicesclientDdFromAppModule(AbstractArchive moduleHome, ApplicationClientType applicationDD, JeusClientDdType applicationExtDD) throws IOException, JAXBException {
		return ServiceClientDDInitializer.makeJeusWebservicesclientDdFromAppModule(moduleHome, applicationDD, applicationExtDD);
	}

	public void makeJeusWebservicesclientDdFromEjbModule(AbstractArchive moduleHome, EjbJarType ejbJar, JeusEjbDdType ejbExtDD) throws IOException, JAXBException {
		ServiceClientDDInitializer.makeJeusWebservicesclientDdFromEjbModule(moduleHome, ejbJar, ejbExtDD);
	}
	
	public JeusWebservicesClientDdType makeJeusWebservicesclientDdFromWebModule(AbstractArchive moduleHome, WebAppType webApp , ContextType webExtDD ) throws IOException, JAXBException {
		return ServiceClientDDInitializer.makeJeusWebservicesclientDdFromWebModule(moduleHome, webApp, webExtDD);
	}

	/**
	 * Generates server-side artifacts for a web archive outside a running deployment. fastDeploy
	 * is not used on either path. The method returns true whenever generation completes without
	 * throwing.
	 */
	public boolean generateService(AbstractArchive archive ,ClassLoader cl ,boolean fastDeploy, boolean keepGenerated, ServletContext ctx, ModuleInfo modPair) throws Exception {
		if (IS_JAXRPC_RI){
			// A detached WebModule MBean is created only to carry the root archive for the
			// processor, so the archive must be a FileArchive or the cast fails.
			WebModule webModule = (WebModule) WebModule.createMBean(null, null, null);
			webModule.setRootArchive((FileArchive)archive);
		    PreDeployProcessor deployProcessor = new ServletEndpointPreDeployProcessor(webModule, null);
		    if (deployProcessor.loadDescriptors()) {
		        deployProcessor.generateService(null, keepGenerated);
		    }								                
		} else {
	        ServiceGenerator serviceGenerator = new ServiceGenerator(null, archive, null, ServiceGenerator.WEB_MODULE, false, keepGenerated, null, null);
	        serviceGenerator.generate();
		}
		return true;
	}

	/**
	 * Returns true only when at least one JEUS web-services descriptor was missing and all of them
	 * were written, and false when they already exist.
	 */
	public boolean writeJeusWebservicesDD(AbstractArchive archive) throws IOException, SAXException, JAXBException {
		DDInitializer webServiceDdInit = new ServiceDdInitializer();
		webServiceDdInit.setSourceArchive(archive);
		// write the JEUS descriptors only when some of them are missing
		if (!webServiceDdInit.doesAllJEUSDDExist()) {
			webServiceDdInit.writeDescriptor(null, webServiceDdInit.initJeusDescriptor());
			return true;
		}
		return false;
	}
	
	public boolean isWebServiceEndpoint(SessionBeanInfo beanInfo) throws InvalidAnnotationException{
		Class<?> beanClass = beanInfo.getBeanClass();
		if(isJAXWSWebService(beanClass)) {
			if(beanClass.isAnnotationPresent(Stateless.class)) return true;

			throw new InvalidAnnotationException();
		} else if (beanInfo.getServiceEndpointClassName() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the two JAX-WS endpoint annotations through isAnnotationPresent on the bean class, so
	 * either one marks the bean as a JAX-WS endpoint.
	 */
	private static boolean isJAXWSWebService(Class<?> beanClass) {
		if (beanClass.isAnnotationPresent(WebService.class)
				|| beanClass.isAnnotationPresent(WebServiceProvider.class)) {
			return true;
		}
		return false;
	}

	private void makeWebservicePair(FileArchive moduleHome, ModuleInfo moduleInfo) throws JeusDeploymentException {
    	try {
    		// Both META-INF descriptors must exist. If only one is present, no pair is set,
    		// nothing is thrown, and the Axis pre-deploy path treats the module as having no
    		// endpoints.
    		if(moduleHome.getEntry("META-INF/webservices.xml") != null && moduleHome.getEntry("META-INF/jeus-webservices-dd.xml") != null) {
                WebservicesPair wsPair = WebservicesPair.makeNewPair("META-INF", moduleHome);
                moduleInfo.setWebservicesPair(wsPair);
    		}
		} catch (IOException e) {
			throw new EJBDeploymentException("exception occurs while creating deploy descriptor information", e);
		} catch (JAXBException e) {
			throw new EJBDeploymentException("exception occurs by JAXB implementation", e);
		}
    }
	
	/**
	 * Generation and descriptor re-reading are wrapped separately, so the deployment exception
	 * says which step failed. The pair is rebuilt after generation so moduleInfo matches the
	 * descriptors as they stand once generation is done.
	 */
	private boolean processWebserviceEndpoint(ModuleInfo moduleInfo, EJBModule ejbModule, FileArchive moduleHome, 
												ClassLoader loader, boolean fastDeploy, boolean keepGenerated) throws JeusDeploymentException {
		if(moduleInfo.getWebservicesPair() != null) {
	        try {
	            if (logger.isLoggable(JeusMessage_EJB8._5117_LEVEL))
	            	logger.logp(JeusMessage_EJB8._5117_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5117);
	            ServiceGenerator serviceGenerator = new ServiceGenerator(ejbModule, moduleHome, loader, ServiceGenerator.EJB_MODULE, fastDeploy, keepGenerated, null, moduleInfo);
	            serviceGenerator.generate();
	            if (logger.isLoggable(JeusMessage_EJB8._5118_LEVEL))
	            	logger.logp(JeusMessage_EJB8._5118_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5118);
	        } catch (Throwable t) {
	            throw new EJBDeploymentException("EJB Webservice endpoint deployment failed", t);
	        }

	        try {
	        	if (logger.isLoggable(JeusMessage_EJB8._5120_LEVEL)) 
	        		logger.logp(JeusMessage_EJB8._5120_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5120);
	            WebservicesPair wsPair = WebservicesPair.makeNewPair("META-INF", moduleHome);
	            moduleInfo.setWebservicesPair(wsPair);
	        	if (logger.isLoggable(JeusMessage_EJB8._5121_LEVEL)) 
	        		logger.logp(JeusMessage_EJB8._5121_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5121);
	        	return true;
	        } catch (Throwable t) {
	        	if (logger.isLoggable(JeusMessage_EJB8._5122_LEVEL)) 
	        		logger.logp(JeusMessage_EJB8._5122_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5122, t);
	        	throw new EJBDeploymentException("exception occurs during reading webservices deploy descriptor", t);
	        }
        }
		return false;
	}
	
	/**
	 * For each port component, the servlet named by ejb-link, or else servlet-link, must exist in
	 * web.xml. Its class is recorded in the service endpoint interface map and replaced with
	 * WebservicesServlet, so requests reach the web-services servlet. A port component without
	 * either link is skipped.
	 */
	private void deployWebservices(Context context, WebservicesType webservicesDD,   
            AbstractArchive arc, boolean fastDeploy, boolean keepGenerated) throws Exception {
        // if servlet endpoint is implemented by a servlet, check if the servlet is defined in web.xml
        Iterator descIter = webservicesDD.getWebserviceDescription().iterator();
        while(descIter.hasNext()) {
            WebserviceDescriptionType desc = (WebserviceDescriptionType) descIter.next();
            Iterator portComponentIter = desc.getPortComponent().iterator();
            while(portComponentIter.hasNext()) {
                PortComponentType portComp = (PortComponentType) portComponentIter.next();
                ServiceImplBeanType bean = portComp.getServiceImplBean();
                String servletName = null;
                if(bean.getEjbLink() != null)
                    servletName  = bean.getEjbLink().getValue();
                else if(bean.getServletLink() != null)
                    servletName = bean.getServletLink().getValue();
                if(servletName != null) {
                    ServletDescriptor descInWebxml = context.getWebAppDesc().getServletDescriptor(servletName);
                    // A link naming no servlet in web.xml stops deployment here, before any
                    // generation runs.
                    if (descInWebxml == null)
                        throw new IllegalStateException("Mismatched <servlet-link> : " + servletName + 
                                "\n The <servlet-name> of 'web.xml' MUST match the <servlet-link> of 'webservice.xml'");
                    String sei = descInWebxml.getServletClass();
                    // The original class must be recorded before the next line overwrites it, or
                    // it would be lost to the generator and the runtime.
                    context.getServiceEndpointInterfaceMap().put(descInWebxml.getServletName(), sei);
                    descInWebxml.setServletClass(WebservicesServlet.class.getName());
                }
            }
        }
        ServiceGenerator serviceGenerator = new ServiceGenerator(context.getMBean(), arc, context.getContextLoader(), ServiceGenerator.WEB_MODULE, fastDeploy, keepGenerated, context, null);
        ServiceGenContext genContext = serviceGenerator.getGenContext();
        // The generator needs the standard web descriptor as rewritten by the loop above, so this
        // is set before generate.
        genContext.setWebStdDD(context.getWebAppDesc().getWebApp());
        serviceGenerator.generate(webservicesDD);
        ListenerDescriptor desc = new ListenerDescriptor();
        desc.setListenerClass(WebservicesContextListener.class.getName());
        context.getWebAppDesc().addListenerDescriptor(desc);
        // The pair produced by generation is stored as a context attribute for
        // WebservicesContextListener, registered just above, to read when the context starts.
        context.setAttribute(WebservicesContextListener.WEBSERVICES_PAIR, genContext.getWebservicesDDPair());
	}
	
	/** Transaction manager of the WSIT transaction support. */
	public TransactionManager getWSITTransactionManager() {
		return jeus.webservices.wsit.ws.tx.common.TransactionManager.getInstance();
	}
}
