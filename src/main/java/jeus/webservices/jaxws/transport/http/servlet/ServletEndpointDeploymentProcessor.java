/*
 * Turns the servlet-based web service implementation classes of a web module into endpoint
 * adapters and publishes their WSDL. The constructor takes the servlet engine's Context from the
 * container and reuses its naming environment. process() creates one adapter per
 * servlet-name/implementation-class pair taken from the ServletModule. The overridden
 * makeURLPattern and publishWSDLFiles hooks use the web module's servlet mappings and context path
 * to build each endpoint address.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.transport.http.DeploymentDescriptorParser;
import com.sun.xml.ws.transport.http.ResourceLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

import jeus.deploy.JeusDeploymentException;
import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.service.ServiceGenContext;
import jeus.webservices.jaxws.deployment.EndpointDeploymentProcessor;
import jeus.webservices.jaxws.wsee12.PortComponentInfo;
import jeus.webservices.jaxws.wsee12.PortComponentLinker;
import jeus.xml.binding.DescriptorBinder;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ServiceType;
import jeus.xml.binding.jeusDD.WsdlPublishType;

public class ServletEndpointDeploymentProcessor<A> extends
        EndpointDeploymentProcessor<A> {

	private final Context context;

	public ServletEndpointDeploymentProcessor(ClassLoader appClassLoader,
			ResourceLoader loader, Container container,
			DeploymentDescriptorParser.AdapterFactory<A> adapterFactory)
			throws MalformedURLException {

		super(appClassLoader, loader, container, adapterFactory);
		// The Context must be resolved here because makeURLPattern and publishWSDLFiles both read
		// servlet mappings and the context path from it.
		context = (Context) container.getSPI(ServletContext.class);

		this.namingEnvironment = context.getNamingEnvManager()
				.getNamingEnvironment();

	}

	public List<A> process(DescriptorBinder descriptor,
			JeusWebservicesDdType jeusWebserviceDD) throws JeusDeploymentException,
			IOException {

		List<A> adapters = new ArrayList<A>();
		// Assumes the inherited module is a ServletModule; any other module type fails this cast
		// with a ClassCastException.
		Map<String, Class<?>> sibClassMap = ((ServletModule) module)
				.getSIBClasses();

		for (String servletName : sibClassMap.keySet()) {

			Class<?> implementorClass = sibClassMap.get(servletName);

			// The third argument is passed as null, so no service QName is supplied from here.
			A adapter = createAdapter(servletName, implementorClass, null,
					jeusWebserviceDD);
			adapters.add(adapter);

		}

		return adapters;
	}

	protected String makeURLPattern(String servletName,
			Class<?> implementorClass, QName serviceQName) {

		// Uses only the first mapping declared for the servlet. A servlet with no mapping at all
		// would not reach a usable pattern, so every servlet name handed in must have one.
		Vector<String> mappings = context.getWebAppDesc().getServletMappings().get(servletName);

		return mappings.firstElement();
	}

	protected void publishWSDLFiles(String urlPattern,
			JeusWebservicesDdType jeusWebserviceDD,
			PortComponentInfo portComponentInfo) throws IOException {

		WebAppType webApp = context.getWebAppDesc() != null ? context
				.getWebAppDesc().getWebApp() : null;

		// Only the standard web DD is set on this context; the three nulls and the 0 leave its
		// other inputs empty.
		ServiceGenContext serviceGenContext = new ServiceGenContext(null, null,
				null, 0);

		serviceGenContext.setWebStdDD(webApp);

		String address = getServerUrl(null, urlPattern,
				serviceGenContext)
				+ context.getContextPath() + urlPattern;

		logger.info("Service endpoint address=" + address);

		// register portComponent info
		portComponentInfo.setAddress(address);
		// Registration uses the default address, computed without any wsdl-publish settings,
		// before any WSDL is written.
		PortComponentLinker.getRegistry().registerService(portComponentInfo);


		if (jeusWebserviceDD != null) {
			for (ServiceType serviceType : jeusWebserviceDD
					.getService()) {

				WsdlPublishType wsdlPublish = serviceType != null ? serviceType
						.getWsdlPublish() : null;

				// The address is recomputed for each service so that the service's wsdl-publish
				// settings can change the server URL part.
				address = getServerUrl(wsdlPublish, urlPattern,
						serviceGenContext)
						+ context.getContextPath() + urlPattern;
				publishWSDLFiles(serviceType, address);
			}
		} else {
			// Without a JEUS webservices DD, the WSDL is published once, using the default
			// address.
			publishWSDLFiles(null, address);
		}

	}

	private static final String LOGGER_NAME = ServletEndpointDeploymentProcessor.class
			.getName();
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(LOGGER_NAME);

}
