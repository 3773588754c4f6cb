/*
 * Builds JAX-RPC runtime endpoint info for web services implemented by EJBs of one module. process
 * reads META-INF/webservices.xml and jeus-webservices-dd.xml from the module's root archive. Then,
 * for each port component whose link resolves to a bean, it loads the endpoint interface and tie
 * classes, finds the WSDL service of the port, and fills a JAXRPCRuntimeEndpointInfo. After each
 * webservice description its WSDL is file-published, and when JAXRPC_WSPOLICY is set each endpoint
 * also gets a JAX-WS adapter. The FakeServletContext supplies the module, the context path and
 * bean lookup by link name.
 */
package jeus.webservices.jaxrpc.server.http.ejb;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;
import com.sun.xml.ws.api.server.Container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.ejb.metadata.BeanInfo;
import jeus.management.j2ee.EJBModule;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.jaxrpc.deployment.JAXWSEndpointDeploymentProcessor;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.server.ServerUtil;
import jeus.webservices.jaxrpc.server.http.JAXRPCRuntimeEndpointInfo;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCServletRuntimeInfoProcessor;
import jeus.webservices.jaxws.deployment.EndpointDeploymentProcessor;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.EndpointAdapterList;
import jeus.webservices.jaxws.transport.http.ejb.EJBContainer;
import jeus.webservices.jaxws.transport.http.ejb.EJBResourceLoader;
import jeus.webservices.spi.EWSProviderImpl;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

public class JAXRPCEJBRuntimeInfoProcessor extends JAXRPCServletRuntimeInfoProcessor
{
	public static final String className = JAXRPCEJBRuntimeInfoProcessor.class.getName();
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
	
	private static final String META_INF = "META-INF";
	/**
	 * Source of the EJB module, context path and beans by link name for every step.
	 */
	private FakeServletContext context;
	
	public JAXRPCEJBRuntimeInfoProcessor(ClassLoader classLoader, FakeServletContext wrappedServletContext)
	{
		// classLoader is inherited; loadClass, WSDL lookup and the JAX-WS adapter all use it.
		this.classLoader = classLoader;
		this.context = wrappedServletContext;
	}
	
	@Override
	public JAXRPCRuntimeInfo process() throws WebservicesDeploymentException 
	{
		WebservicesType webservicesDD = null;
		JeusWebservicesDdType extDD = null;

		EJBModule module = context.getEJBModule();
		FileArchive fileArchive = module.getRootArchive();

		try
		{	
			String path = META_INF + fs + "webservices.xml";
			// Each descriptor is read only if present; an absent one stays null.
			if (fileArchive.contains(path))
			{
				WebservicesDeploymentDescriptorFile descriptorFile = new WebservicesDeploymentDescriptorFile(META_INF);
				webservicesDD = (WebservicesType) descriptorFile.getDeploymentDescriptor(fileArchive);
			}
	
			path = META_INF + fs + "jeus-webservices-dd.xml";
			if (fileArchive.contains(path))
			{
				WebservicesRuntimeDDFile runtimeDDFile = new WebservicesRuntimeDDFile(META_INF);
				extDD = (JeusWebservicesDdType) runtimeDDFile.getDeploymentDescriptor(fileArchive);
			}
			
			return process(webservicesDD, extDD);
		} catch (Exception e)
		{
			// Any failure becomes a WebservicesDeploymentException keeping the original as its
			// cause.
			throw new WebservicesDeploymentException(e.getMessage(), e);
		}
	}

	private JAXRPCRuntimeInfo process(WebservicesType webservicesDD, JeusWebservicesDdType extDD) throws Exception
	{
		JAXRPCRuntimeInfo jaxrpcRuntimeInfo = new JAXRPCRuntimeInfo();
		List<RuntimeEndpointInfo> runtimeEndpointInfoList = new ArrayList<RuntimeEndpointInfo>();

		// Used only for the endpoint address log line, built from localhost and the first default
		// port.
		String host = "http://localhost:" + ServerUtil.getDefaultHttpPort()[0];
		String baseAddress = host + context.getContextPath();
		
		for (Iterator wit = webservicesDD.getWebserviceDescription().iterator(); wit.hasNext();)
		{
 
			WebserviceDescriptionType webserviceDescriptionType = 
							(WebserviceDescriptionType) wit.next();
			
			String wsdlFileName = webserviceDescriptionType.getWsdlFile().getValue();

			String mappingFileName = webserviceDescriptionType.getJaxrpcMappingFile().getValue();
			
			// Parsed once per description and shared by all of its ports.
			Definition definition = getWSDLDefinition(wsdlFileName);
			
			// Extension settings matched by description name; they may override tie classes and
			// carry publish settings.
			ServiceType serviceType = PreDeployProcessor.getServiceType(webserviceDescriptionType.getWebserviceDescriptionName().getValue(), extDD);
			
			for (Iterator pcit = webserviceDescriptionType.getPortComponent().iterator(); pcit.hasNext();)
			{				
				PortComponentType portComponentType = (PortComponentType) pcit.next();
				String linkName = PreDeployProcessor.getLinkName(portComponentType);
				BeanInfo beanInfo = context.getBeanInfo(linkName);
				// A port whose link names no bean in this module is skipped and gets no endpoint.
				if (beanInfo == null) continue;

				RuntimeEndpointInfo rtie = new JAXRPCRuntimeEndpointInfo();
				String portComponentName = portComponentType.getPortComponentName().getValue();
				rtie.setName(portComponentName);
				logger.finest("RuntimeEndpointInfo#Name=" + rtie.getName());

				String seiClassName = portComponentType.getServiceEndpointInterface().getValue();
				logger.finest("RuntimeEndpointInfo#RemoteInterface=" + seiClassName);
				rtie.setRemoteInterface(loadClass(seiClassName));
				
				String implClassName = beanInfo.getBeanClassFullName();
				logger.finest("RuntimeEndpointInfo#ImplementationClass=" + implClassName);
				rtie.setImplementationClass(beanInfo.getBeanClass());
				
				rtie.setModelFileName(mappingFileName);
				logger.finest("RuntimeEndpointInfo#JaxrpcMappingFile=" + rtie.getModelFileName());
				
				rtie.setWSDLFileName(wsdlFileName);
				logger.finest("RuntimeEndpointInfo#WSDLFileName=" + rtie.getWSDLFileName());
				
				QName portQName = portComponentType.getWsdlPort().getValue();
				rtie.setPortName(portQName);
				logger.finest("RuntimeEndpointInfo#PortName=" + rtie.getPortName());

				// The service is located by the port's local name within this description's WSDL.
				Service service = getWSDLService(definition, rtie.getPortName().getLocalPart());
				rtie.setServiceName(service.getQName());
				logger.finest("RuntimeEndpointInfo#ServiceName=" + rtie.getServiceName());

				// The URL pattern comes from the bean's web service data, looked up by port
				// component name.
				rtie.setUrlPattern(getURLPattern(beanInfo, portComponentType.getPortComponentName().getValue()));
				logger.finest("RuntimeEndpointInfo#UrlPattern=" + rtie.getUrlPattern());

				PortType portType = PreDeployProcessor.getPortType(portComponentName, serviceType);
				String tieName = portType == null ? null : portType.getTieClass();
				// A tie class named in the extension descriptor wins unless blank; "  " trims to
				// "" and falls back to a name derived from service, interface and port.
				if (tieName == null || tieName.trim().equals(""))
					tieName = getTieClassName(service, seiClassName, 
							portComponentType.getWsdlPort().getValue().getLocalPart());
				logger.finest("RuntimeEndpointInfo#TieClassName=" + tieName);
				rtie.setTieClass(loadClass(tieName));
				
				if (EWSProviderImpl.JAXRPC_WSPOLICY)
				{
					// The adapter is built under the link name, and the endpoint keeps it
					// alongside the JAX-RPC info.
					EndpointAdapter jaxwsAdapter = configJAXWSAdapter(linkName);
					((JAXRPCRuntimeEndpointInfo)rtie).setEndpointAdapter(jaxwsAdapter);
				}
				
				rtie.setDeployed(true);
				
				runtimeEndpointInfoList.add(rtie);
				
				logger.info("RuntimeEndpointInfo#EndpointAddress=" + baseAddress + rtie.getUrlPattern());
			}
			
			// The list accumulates across descriptions, so a later description's publish also
			// receives the endpoints of earlier ones.
			doFilePublish(context, serviceType, runtimeEndpointInfoList, wsdlFileName);
		}
		
		jaxrpcRuntimeInfo.setEndpoints(runtimeEndpointInfoList);
		
		return jaxrpcRuntimeInfo;
	}

	private String getURLPattern(BeanInfo beanInfo, String portName)
	{
		return beanInfo.getWebservicesPair().getEndpointURLByPortComponentName(portName);
	}
	
	/**
	 * The WSDL is found through the module class loader and read from its URL form.
	 */
	private Definition getWSDLDefinition(String wsdlFileName) throws WSDLException
	{
		WSDLFactory factory = WSDLFactory.newInstance();
		WSDLReader reader = factory.newWSDLReader();
		return reader.readWSDL(classLoader.getResource(wsdlFileName).toExternalForm());
	}
	
	/**
	 * Processing runs with the module loader as the thread's context loader, restored in finally
	 * even on failure, so the caller's loader is unchanged. Only the first adapter the processor
	 * returns is used.
	 */
	private EndpointAdapter configJAXWSAdapter(String serviceName) throws Exception
	{
		EJBModule module = context.getEJBModule();
		Container container = new EJBContainer(module, null);
		
		EndpointDeploymentProcessor<EndpointAdapter> edp = new JAXWSEndpointDeploymentProcessor<>(
						classLoader, new EJBResourceLoader(module), container, new EndpointAdapterList(), serviceName, JAXRPCProvider.class);
		
		Thread th = Thread.currentThread();
		ClassLoader cl = th.getContextClassLoader();
		try
		{
			th.setContextClassLoader(classLoader);
			List<EndpointAdapter> eas = edp.process();
			return eas.get(0);
		}
		finally
		{
			th.setContextClassLoader(cl);
		}
	}
}
