/*
 * Turns a module's web service implementation classes into transport adapters for the caller's
 * adapter factory. The constructor first gathers every WSDL and schema under the module's wsdl
 * directory into docs. process() then loads webservices.xml and jeus-webservices-dd.xml, when
 * present, into the shared wsee12 object and hands both to a subclass. The subclass calls
 * createAdapter once per endpoint: it links descriptor entries in wsee12 before reading the WSDL
 * file, service, port, MTOM and binding values from it. It then builds binding, handlers, invoker
 * and WSEndpoint, and lets the subclass choose the URL pattern and publish WSDLs.
 */
package jeus.webservices.jaxws.deployment;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.Module;
import com.sun.xml.ws.api.server.SDDocumentSource;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.binding.WebServiceFeatureList;
import com.sun.xml.ws.developer.StreamingAttachmentFeature;
import com.sun.xml.ws.resources.ServerMessages;
import com.sun.xml.ws.server.EndpointFactory;
import com.sun.xml.ws.server.ServerRtException;
import com.sun.xml.ws.transport.http.DeploymentDescriptorParser;
import com.sun.xml.ws.transport.http.ResourceLoader;
import com.sun.xml.ws.util.HandlerAnnotationInfo;
import com.sun.xml.ws.util.xml.XmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.soap.MTOMFeature;
import javax.xml.ws.soap.SOAPBinding;

import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusManagerPropertyValues;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.deploy.service.WsdlPublisher;
import jeus.webservices.jaxws.api.server.ServerModule;
import jeus.webservices.jaxws.server.AbstractScopeInstanceResolver;
import jeus.webservices.jaxws.server.servlet.ServletEndpointInvoker;
import jeus.webservices.jaxws.transport.http.servlet.ServletResourceLoader;
import jeus.webservices.jaxws.util.DeploymentUtil;
import jeus.webservices.jaxws.util.HandlerAnnotationProcessor;
import jeus.webservices.jaxws.wsee12.PortComponentInfo;
import jeus.webservices.jaxws.wsee12.PortComponentLinker;
import jeus.webservices.jaxws.wsee12.WSEE12;
import jeus.webservices.utils.FileUtils;
import jeus.xml.binding.DescriptorBinder;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.FilePublishType;
import jeus.xml.binding.jeusDD.HttpPublishType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ServiceType;
import jeus.xml.binding.jeusDD.WsdlPublishType;

import org.xml.sax.EntityResolver;

/**
 * This abstract class holds all the things that are common to EJB and servlet 
 * deployer. 
 */
public abstract class EndpointDeploymentProcessor<A> {

	public static final String className = EndpointDeploymentProcessor.class.getName();

	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

	/**
	 * Obtained from the container's Module SPI; the cast throws ClassCastException if that SPI is
	 * not a ServerModule.
	 */
	protected final ServerModule module;
	protected final Container container;
	protected final ClassLoader classLoader;
	protected final ResourceLoader loader;
	protected final DeploymentDescriptorParser.AdapterFactory<A> adapterFactory;

	/**
	 * Read by handler processing in setHandlersAndRoles and processHandlerAnnotation but never
	 * assigned in this class, so it is null unless set before createAdapter runs.
	 */
	protected NamingEnvironment namingEnvironment;
	/**
	 * Holds the parsed descriptors and, after the link calls in createAdapter, the entries for the
	 * port component being deployed.
	 */
	protected WSEE12 wsee12;

	/**
	 * "WEB-INF" only when the loader is a ServletResourceLoader, otherwise "META-INF"; every
	 * descriptor and WSDL path below is built from it.
	 */
	protected final String INF_DIR;
	protected final String JAXWS_WSDL_DD_DIR;

	/**
	 * Filled once by the constructor, keyed by each resource URL's string form; getPrimaryWSDL
	 * looks entries up by that key, every endpoint receives all values, and file publishing copies
	 * them all.
	 */
	protected final Map<String, SDDocumentSource> docs = new HashMap<String, SDDocumentSource>();
	
	public static final String SERVICE_IMPLEMENTATION_BEAN = "ServiceImplementationBean";
	
	/**
	 * Creates a new instance of EndpointDeploymentProcessor and collects the
	 * WSDL and schema documents of the module.
	 */
	protected EndpointDeploymentProcessor(ClassLoader classLoader, ResourceLoader loader, Container container, DeploymentDescriptorParser.AdapterFactory<A> adapterFactory) throws MalformedURLException {
		this.module = (ServerModule) container.getSPI(Module.class);
		this.classLoader = classLoader;
		this.loader = loader;
		this.container = container;
		this.adapterFactory = adapterFactory;
		this.wsee12 = container.getSPI(WSEE12.class);

		if (loader instanceof ServletResourceLoader) {
			INF_DIR = "WEB-INF"; // war file with servlet endpoint.
		} else {
			INF_DIR = "META-INF"; // ejb-jar, or app-client jar, war file with webservice provider.
		}

		// WSDLs and schemas are placed under META-INF/wsdl (or WEB-INF/wsdl) directory.
		JAXWS_WSDL_DD_DIR = INF_DIR + "/wsdl";

		// Leading and trailing slashes give a resource directory path such as "/WEB-INF/wsdl/",
		// the form getResourcePaths expects.
		collectDocs("/" + JAXWS_WSDL_DD_DIR + "/");
		logger.fine("from '" + JAXWS_WSDL_DD_DIR + "', metadata=" + docs);
	}

	/**
	 * Walks the directory tree recursively: paths ending in "/" are directories and are descended
	 * into unless they are CVS or .svn folders; every other path is loaded as a document. For
	 * example "/WEB-INF/wsdl/types/a.xsd" is added, while anything under "/WEB-INF/wsdl/CVS/" is
	 * not. A null listing adds nothing.
	 */
	private void collectDocs(String dirPath) throws MalformedURLException {
		Set<String> paths = loader.getResourcePaths(dirPath);
		if (paths != null)
			for (String path : paths) {
				if (path.endsWith("/")) {
					if (!path.endsWith("/CVS/") && !path.endsWith("/.svn/")) // skip
						collectDocs(path);
					continue;
				}

				// A MalformedURLException here propagates out of the constructor.
				URL res = loader.getResource(path);
				docs.put(res.toString(), SDDocumentSource.create(res));
			}
	}

	/**
	 * Either descriptor is parsed only if the root archive contains it, so the subclass may
	 * receive null for one or both; parse and I/O failures are wrapped in JeusDeploymentException.
	 */
	public List<A> process() throws JeusDeploymentException {
		DescriptorBinder stdDdHolder = null;
		JeusWebservicesDdType extDD = null;
		FileArchive rootArchive = module.getJ2EEModule().getRootArchive();
		try {
			// create std. DD bean.
			if (rootArchive.contains(INF_DIR + "/" + "webservices.xml")) {
				// The standard descriptor is kept with its binder, and its bound object is also
				// handed to wsee12.
				stdDdHolder = new WebservicesDeploymentDescriptorFile(INF_DIR).getDeploymentDescriptorWithBinder(rootArchive);
				wsee12.setWebservicesDD((WebservicesType)stdDdHolder.getObject());
			}

			// create ext. DD bean.
			if (rootArchive.contains(INF_DIR + "/" + "jeus-webservices-dd.xml")) {
				extDD = (JeusWebservicesDdType)new WebservicesRuntimeDDFile(INF_DIR).getDeploymentDescriptor(rootArchive);
				wsee12.setJeusWebservicesDD(extDD);
			}

			return process(stdDdHolder, extDD);
		}
		catch (IOException e) {
			throw new JeusDeploymentException(e);
		}
		catch (JAXBException e) {
			throw new JeusDeploymentException(e);
		}
	}

	public abstract List<A> process(DescriptorBinder stdDdHolder, JeusWebservicesDdType extDd) throws JeusDeploymentException, IOException;

	/**
	 * Builds one adapter: verifies the class, resolves names, primary WSDL, binding, handlers and
	 * invoker, creates the endpoint, then asks the subclass for the URL pattern and WSDL
	 * publishing before the factory wraps the endpoint.
	 */
	protected A createAdapter(String beanName, Class<?> implementorClass, Invoker invoker, JeusWebservicesDdType extDd) throws JeusDeploymentException, IOException {
		EndpointFactory.verifyImplementorClass(implementorClass);
		String name = makeName(implementorClass);

		String portCompName = name;

		// The port component name starts as the annotation-derived name and becomes
		// webservices.xml's name when beanName links. If jeus-webservices-dd.xml has no entry for
		// it, the fully qualified class name is tried. For example, class com.x.Calc with
		// @WebService(name="CalcPort") and no webservices.xml gives "CalcPort", switched to
		// "com.x.Calc" if the vendor descriptor lists that name.
		if (wsee12.linkWebservicesDD(beanName)) {
			portCompName = wsee12.getPortComponentName();
		}

		if (!wsee12.linkJeusWebservicesDD(portCompName)) {
			// if webservice.xml's portComponentName doesn't match with 
			// jeus-webservices.xml's portComponentName, use implementation bean's class name as
			// a portComponentName for jeus-webservice.xml.
			if( wsee12.linkJeusWebservicesDD(implementorClass.getName()))
				portCompName = implementorClass.getName();
		}

		// ############ from webservices.xml ###############
		// wsdl-service name, wsdl-protocol binding type, WSDL (wsdl-file comes from webservices.xml)
		// ######################################

	 	SDDocumentSource primaryWSDL = getPrimaryWSDL(wsee12.getWsdlFile(), implementorClass);
	 	// May store null when no usable WSDL was found.
	 	wsee12.setSDDocumentSource(primaryWSDL);

		// Descriptor values win; otherwise service and port names come from the class's
		// annotations via EndpointFactory.
		QName serviceName = wsee12.getWSDLService();
		if (serviceName == null) {
			serviceName = EndpointFactory.getDefaultServiceName(implementorClass);
			logger.finest("EndpointDeploymentProcessor#Default WSDL Service Name=" + serviceName);
		}

		QName portName = wsee12.getWSDLPort();
		if (portName == null) {
			portName = EndpointFactory.getDefaultPortName(serviceName, implementorClass);
			logger.finest("EndpointDeploymentProcessor#Default WSDL Port Name=" + portName);
		}

		// ########### from jeus-webservices.xml ####################
		// MTOM (enable.mtom, mtom.threshold)
		// #######################################

		String enableMtom = wsee12.getEnableMTOM();

		// Stays null here, so createBinding always uses the single-argument MTOMFeature
		// constructor.
		String mtomThreshold = null;

		// A descriptor token such as "##SOAP12_HTTP" becomes the SOAP 1.2 HTTP binding URI.
		String bindingId = wsee12.getProtocolBinding();     // "##SOAP11_HTTP", "##SOAP11_HTTP_MTOM"..
		if (bindingId != null) {
			bindingId = getBindingIdForToken(bindingId); // converts to "http://schemas.../soap/http?mtom=true"
		}

		// retrieve binding from wsdl
		if (bindingId == null && primaryWSDL != null)
			bindingId = DeploymentUtil.getBindingIDfromWSDL(primaryWSDL.getSystemId(), serviceName, portName, container);

		// The binding ID is, in order, the descriptor's token, the binding named in the primary
		// WSDL, or null, which makes createBinding read the class annotations.
		WSBinding binding = createBinding(bindingId, implementorClass, enableMtom, mtomThreshold);

		// set handler
		boolean handlersSetInDD = setHandlersAndRoles(implementorClass, binding, serviceName, portName);

		// process the handler chain only when no invoker was given and the handlers were set.
		if (invoker == null && handlersSetInDD) {
			HandlerAnnotationProcessor.processHandlerChain(binding, namingEnvironment);
		}

		// Generate all the Portable artifacts, except the ties.
		DeploymentUtil.generatePortableArtifacts(implementorClass, classLoader, container);

		// Without a supplied invoker, a default scope resolver for the class is wrapped in a
		// servlet invoker.
		if (invoker == null) {
			InstanceResolver instanceResolver = AbstractScopeInstanceResolver.createDefault(implementorClass);
			invoker = new ServletEndpointInvoker(instanceResolver);
		}

		// The endpoint receives every collected document as metadata, plus a resolver built from
		// the loader's catalog file.
		WSEndpoint<?> endpoint = WSEndpoint.create(
				implementorClass, !handlersSetInDD, invoker, serviceName, portName, container, binding, primaryWSDL, docs.values(), createEntityResolver(), false);

		// URL pattern and WSDL publishing are left to the subclass and run only after the endpoint
		// was created without error.
		String urlPattern = makeURLPattern(beanName, implementorClass, serviceName);

		PortComponentInfo portComponentInfo = new PortComponentInfo(portCompName, serviceName, portName);
		publishWSDLFiles(urlPattern, extDd, portComponentInfo);

		// The adapter is named with the annotation-derived name, not with portCompName.
		return adapterFactory.createAdapter(name, urlPattern, endpoint);
	}

	/**
	 * Builds the binding from features. With a descriptor binding ID, its built-in features are
	 * used and the descriptor's MTOM setting only serves the conflict check. For example, the SOAP
	 * 1.1 MTOM binding with enable.mtom "false" throws ServerRtException. Without one, the ID
	 * comes from the class and the descriptor MTOM feature is added before the built-ins.
	 * Boolean.parseBoolean treats any text but "true" (any case) as false.
	 */
	private static WSBinding createBinding(String ddBindingId, Class implClass, String mtomEnabled, String mtomThreshold) {
		MTOMFeature mtomFeature = null;
		// if has value in jeus-webservices.xml, process it first.
		if (mtomEnabled != null) {
			if (mtomThreshold != null)
				mtomFeature = new MTOMFeature(Boolean.parseBoolean(mtomEnabled), Integer.parseInt(mtomThreshold));
			else
				mtomFeature = new MTOMFeature(Boolean.parseBoolean(mtomEnabled));
		}

		// final binding making
		BindingID bindingID;
		WebServiceFeatureList features;
		if (ddBindingId != null) {
			bindingID = BindingID.parse(ddBindingId);
			features = bindingID.createBuiltinFeatureList();
			// need to check whether explicit MTOMFeature was set but 
			// there is a conflict with setting in wsdl:binding/soap:binding[mtom:enabled]
			if (checkMtomConflict(features.get(MTOMFeature.class), mtomFeature)) {
				throw new ServerRtException(ServerMessages.DD_MTOM_CONFLICT(ddBindingId, mtomEnabled));
			}
		}
		else {
			// no binding id given; derive the binding from the implementation class.
			bindingID = BindingID.parse(implClass);
			features = new WebServiceFeatureList();

			if (mtomFeature != null)
				features.add(mtomFeature);
			features.addAll(bindingID.createBuiltinFeatureList());
		}

		// streaming attachments with a 256KB threshold
		features.add(new StreamingAttachmentFeature(null, false, 262144L));

		// The feature list, including the streaming attachment feature, is passed as an array to
		// the binding ID's factory.
		return bindingID.createBinding(features.toArray());
	}

	/**
	 * Checks whether two MTOM settings conflict.
	 *
	 * @param lhs MTOMFeature from the binding.
	 * @param rhs MTOMFeature from the deployment descriptor.
	 * @return true if both are set and their enabled states differ.
	 */
	private static boolean checkMtomConflict(MTOMFeature lhs, MTOMFeature rhs) {
		// A missing setting never conflicts; for example, a WSDL-enabled MTOM and a
		// descriptor-disabled one give true ^ false = true.
		if (lhs == null || rhs == null)
			return false;
		else
			return (lhs.isEnabled() ^ rhs.isEnabled());
	}

	/**
	 * Converts the combination of soap version and MTOM to the appropriate binding URL.
	 */
	public static
	@NotNull
	String getBindingIdForToken(@NotNull String lexical) {
		if (lexical.equals("##SOAP11_HTTP")) {
			return SOAPBinding.SOAP11HTTP_BINDING;
		}
		else if (lexical.equals("##SOAP11_HTTP_MTOM")) {
			return SOAPBinding.SOAP11HTTP_MTOM_BINDING;
		}
		else if (lexical.equals("##SOAP12_HTTP")) {
			return SOAPBinding.SOAP12HTTP_BINDING;
		}
		else if (lexical.equals("##SOAP12_HTTP_MTOM")) {
			return SOAPBinding.SOAP12HTTP_MTOM_BINDING;
		}
		else if (lexical.equals("##XML_HTTP")) {
			return "http://www.w3.org/2004/08/wsdl/http";
		}
		// Unknown text is returned unchanged, so a full binding URI in the descriptor passes
		// straight through.
		return lexical;
	}

	/**
	 * The wsdl-file from webservices.xml takes precedence over the annotation's wsdlLocation. It
	 * must start with the wsdl directory, e.g. "WEB-INF/wsdl/Calc.wsdl", which loads
	 * "/WEB-INF/wsdl/Calc.wsdl"; any other prefix only logs a warning and yields null. A resource
	 * that cannot be found throws WebServiceException.
	 */
	private SDDocumentSource getPrimaryWSDL(String wsdlFileName, Class<?> implementorClass) {
		//Check for @WebService's wsdl location
		String wsdlFile = wsdlFileName;

		if (wsdlFile == null)
			wsdlFile = EndpointFactory.getWsdlLocation(implementorClass);

		if (wsdlFile != null) {
			if (!wsdlFile.startsWith(JAXWS_WSDL_DD_DIR)) {
				logger.warning("Ignoring wrong wsdl=" + wsdlFile + ". It should start with " + JAXWS_WSDL_DD_DIR + ". Going to generate and publish a new WSDL.");
				return null;
			}

			URL wsdl;
			try {
				wsdl = loader.getResource('/' + wsdlFile);
			} catch (MalformedURLException e) {
				throw new WebServiceException(ServerMessages.RUNTIME_PARSER_WSDL_NOT_FOUND(wsdlFile), e);
			}
			if (wsdl == null)
				throw new WebServiceException(ServerMessages.RUNTIME_PARSER_WSDL_NOT_FOUND(wsdlFile));

			// URL.toExternalForm gives the same string as the toString keys used in collectDocs.
			SDDocumentSource docInfo = docs.get(wsdl.toExternalForm());
			// Checked only when assertions are enabled; otherwise a missing entry returns null.
			assert docInfo != null;
			return docInfo;
		}
		return null;
	}

	private EntityResolver createEntityResolver()
    {
        try
        {
            return XmlUtil.createEntityResolver(loader.getCatalogFile());
        }
        catch(MalformedURLException e)
        {
            throw new WebServiceException(e);
        }
    }
	
	/**
	 * Handlers and roles from the descriptor are tried first; if none apply, the class's handler
	 * annotations are processed, and a RuntimeException from that is wrapped in
	 * JeusDeploymentException.
	 */
	protected <T> boolean setHandlersAndRoles(Class<T> implType, WSBinding binding, QName serviceName, QName portName) throws JeusDeploymentException {
		boolean isSet = wsee12.setHandlersAndRoles(namingEnvironment, classLoader, binding, serviceName, portName);
		if (!isSet) {
			try {
				processHandlerAnnotation(binding, implType, serviceName, portName);
				isSet = true;
			}
			catch (RuntimeException ex) {
				throw new JeusDeploymentException(ex);
			}
		}
		return isSet;
	}

	protected <T> void processHandlerAnnotation(WSBinding binding, Class<T> implType, QName serviceName, QName portName) throws InvalidAnnotationException {
		HandlerAnnotationInfo chainInfo = HandlerAnnotationProcessor.buildHandlerInfo(namingEnvironment, implType, serviceName, portName, binding);
		// A null chain leaves the binding untouched; roles are set only on SOAP bindings.
		if (chainInfo != null) {
			binding.setHandlerChain(chainInfo.getHandlers());
			if (binding instanceof SOAPBinding)
				((SOAPBinding)binding).setRoles(chainInfo.getRoles());
		}
	}

	protected static String makeName(Class<?> implementorClass) {
		// check anno 1st
		String name = null;
		WebServiceProvider wsProvider;
		if ((wsProvider = implementorClass.getAnnotation(WebServiceProvider.class)) != null) {
			name = wsProvider.portName();
		}
		else {
			WebService ws;
			if ((ws = implementorClass.getAnnotation(WebService.class)) != null)
				name = ws.name();
		}

		// fall back to the simple class name
		if (name == null || name.equals(""))
			name = implementorClass.getSimpleName();

		return name;
	}

	/**
	 * Unlike makeName there is no fallback, so the result is null without either annotation and
	 * may be an empty string.
	 */
	public static String makeServiceName(Class<?> implementorClass) {
		// check anno 1st
		String serviceName = null;
		WebServiceProvider wsProvider;
		if ((wsProvider = implementorClass.getAnnotation(WebServiceProvider.class)) != null) {
			serviceName = wsProvider.serviceName();
		}
		else {
			WebService ws;
			if ((ws = implementorClass.getAnnotation(WebService.class)) != null)
				serviceName = ws.serviceName();
		}

		return serviceName;
	}

	/**
	 * Adds the port component to the registry obtained from PortComponentLinker.getRegistry().
	 */
	protected void registerPortComponentInfo(PortComponentInfo portComponentInfo) {
		PortComponentLinker.getRegistry().registerService(portComponentInfo);
	}

	protected abstract String makeURLPattern(String beanName, Class<?> implementorClass, QName serviceName);
	protected abstract void publishWSDLFiles(String urlPattern, JeusWebservicesDdType extDd, PortComponentInfo portComponentInfo) throws IOException;

	/**
	 * Copies every collected document into the file-publish directory, rewriting endpoint
	 * addresses. It returns quietly when the service, its wsdl-publish or its file-publish element
	 * is absent. The publish path must parse as a URL, e.g. "file:/tmp/pub" gives "/tmp/pub".
	 */
	protected void publishWSDLFiles(ServiceType serviceType, String address) throws IOException {
		// for file publisher
		WsdlPublishType wsdlPublish = (serviceType != null) ? serviceType.getWsdlPublish() : null;
		if (wsdlPublish == null)
			return;
		FilePublishType filePublish = wsdlPublish.getFilePublish();
		if (filePublish == null)
			return;

		String publishPath = new URL(filePublish.getPublishPath()).getFile();

		for (SDDocumentSource doc : docs.values()) {
			// The source is read as a local file from the document URL's path part.
			File sourceFile = new File(doc.getSystemId().getFile());
			BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
			BufferedWriter writer = null;
			try {
				// Documents are written flat under their simple file names; subdirectory structure
				// is not kept.
				File destinationFile = new File(publishPath, sourceFile.getName());
				FileUtils.makeParentDirectory(destinationFile);
				writer = new BufferedWriter(new FileWriter(destinationFile));

				String line;
				while ((line = reader.readLine()) != null) {
					// replace the endpoint address in the soap address element
					int index = line.indexOf("address location=\"");
					if (index >= 0) {
						int index2 = line.lastIndexOf('"');
						line = line.substring(0, index + 18) + address + line.substring(index2);
					}

					writer.write(line);
					writer.write('\n');
				}
				writer.flush();
			} finally {
				if (writer != null)
					writer.close();

				reader.close();
			}
		}
	}

	/**
	 * Picks the server URL: ports default to {8088} and are asked of WsdlPublisher only when a
	 * container name is set, with I/O failures keeping the default. http-publish values override
	 * file-publish ones. The secure URL is chosen only when the service context requires it for
	 * this pattern and one is known.
	 */
	protected static String getServerUrl(WsdlPublishType wsdlPublish, String urlPattern, ServiceGenContext serviceGenContext) {
		int[] ports = { 8088 };

		if (JeusManagerPropertyValues.containerName != null) {
			try {
				ports = WsdlPublisher.getHttpPort();
			}
			catch (IOException ioe) {
			}
		}

		String serverUrl = null;
		String secureServerUrl = null;

		if (wsdlPublish != null) {
			FilePublishType filePublish = wsdlPublish.getFilePublish();
			HttpPublishType httpPublish = wsdlPublish.getHttpPublish();

			// file-publish/http-publish have the same format.
			if (filePublish != null) {
				serverUrl = filePublish.getServerUrl();
				secureServerUrl = filePublish.getSecureServerUrl();
			}

			if (httpPublish != null) {
				serverUrl = httpPublish.getServerUrl();
				secureServerUrl = httpPublish.getSecureServerUrl();
			}
		}

		if (serverUrl == null)
			serverUrl = "http://localhost:" + ports[0];

		if (secureServerUrl == null && ports.length == 2) {
			String secureUrl = serverUrl.replaceFirst("http", "https");
			int portIndex = secureUrl.lastIndexOf(':');
			secureServerUrl = secureUrl.substring(0, portIndex) + ":" + ports[1];
		}

		return (serviceGenContext.isRequiringSecureConnection(urlPattern) && secureServerUrl != null) ? secureServerUrl : serverUrl;
	}
}
