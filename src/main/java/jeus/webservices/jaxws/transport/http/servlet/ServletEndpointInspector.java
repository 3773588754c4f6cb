/*
 * Finds the classes in a web module that should be deployed as JAX-WS endpoints and returns them
 * in a map from servlet name to class. Servlets declared in web.xml whose class carries
 * @WebService or @WebServiceProvider are rewritten in place to run through WSServlet or
 * AsyncWSServlet. When metadata is not complete, classes under WEB-INF/classes are scanned too,
 * and each annotated class gets a new servlet descriptor and URL mapping. Declared servlets are
 * processed first, and the scan skips any class that is already declared.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import com.sun.xml.ws.server.EndpointFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceProvider;

import jeus.deploy.archivist.AbstractArchive;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.loader.ContextLoader;
import jeus.webservices.annotation.EndpointDescription;
import jeus.webservices.jaxws.api.AsyncWebService;
import jeus.webservices.jaxws.api.JMSWebService;
import jeus.webservices.jaxws.deployment.EndpointDeploymentProcessor;
import jeus.webservices.jaxws.transport.http.servlet.async.AsyncWSServlet;

public class ServletEndpointInspector {

	private ContextDescriptor contextDesc;

	private WebAppDescriptor webAppDesc;

	private ContextLoader contextLoader;

	/**
	 * Computed once in the constructor and read by inspect() to decide whether to run the
	 * classes-directory scan.
	 */
	private boolean isMetadataComplete = false;

	private ServletEndpointInspector(ContextDescriptor contextDesc,
			ContextLoader contextLoader, WebAppDescriptor webAppDesc) {
		this.contextDesc = contextDesc;
		this.webAppDesc = webAppDesc;
		this.contextLoader = contextLoader;
		// This call reads webAppDesc, so it has to follow the field assignments above.
		this.isMetadataComplete = isMetadataComplete();

	}

	public static Map<String, Class<?>> inspect(ContextDescriptor contextDesc,
			WebAppDescriptor webAppDesc, ContextLoader contextLoader,
			AbstractArchive archive) {
		ServletEndpointInspector checker = new ServletEndpointInspector(
				contextDesc, contextLoader, webAppDesc);

		/*
		 * step1. servlets declared in web.xml
		 * 
		 * servlets whose class (other than WSServlet) has a WebService or
		 * WebServiceProvider annotation are turned into web service endpoints
		 */
		Map<String, Class<?>> classMap = checker.extractWSImplementorClasses();

		/*
		 * step2. metadata-complete is false:
		 * scan the classes dir for @WebService classes and process them
		 */
		if (checker.isMetadataComplete == false) {
			// The scan runs after step 1 because step 1 has already replaced the servlet class
			// with WSServlet. The scan then spots declared implementors through their
			// ServiceImplementationBean init parameter instead.
			classMap.putAll(checker.extractImplicitJAXWS(archive));
		}

		return classMap;

	}

	private boolean isMetadataComplete() {
		// With no parsed web-app element, metadata counts as incomplete, so annotated classes are
		// scanned for.
		if (cannotGetWebServiceDescription()) {
			return false;
		}

		// For example, version "2.4" parses to 2.4, which is below 2.5, so scanning is skipped.
		// Version "3.0" with no metadata-complete attribute falls through and yields false, so
		// scanning runs.
		if (is24orLower()) {
			return true;
		}

		return isCompleteDeclared() && isComplete();
	}

	private boolean cannotGetWebServiceDescription() {
		return webAppDesc.getWebApp() == null;
	}

	private boolean is24orLower() {
		// Requires a numeric version string; a value Float cannot parse throws
		// NumberFormatException.
		return Float.parseFloat(webAppDesc.getWebApp().getVersion()) < 2.5;
	}

	private boolean isCompleteDeclared() {
		return webAppDesc.getWebApp().isSetMetadataComplete();
	}

	private boolean isComplete() {
		return webAppDesc.getWebApp().isMetadataComplete();
	}

	private Map<String, Class<?>> extractImplicitJAXWS(AbstractArchive archive) {
		Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

		AbstractArchive classesArchive;
		try {
			classesArchive = archive.getEmbeddedArchive("WEB-INF/classes");
			classMap.putAll(extractWSImplementorClasses(classesArchive));

		} catch (IOException e) {
			// A missing or unreadable classes archive only prints the trace, and the method
			// returns an empty map.
			e.printStackTrace();
		}

		return classMap;
	}

	private Map<String, Class<?>> extractWSImplementorClasses(
			AbstractArchive archive) {
		Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

		Enumeration entry = archive.entries();
		while (entry.hasMoreElements()) {
			String entryName = (String) entry.nextElement();
			if (entryName.endsWith(".class")) {
				// Converts an entry path to a binary class name; for example, "com/x/Foo.class"
				// becomes "com.x.Foo".
				String entryClassName = entryName.substring(0,
						entryName.lastIndexOf(".class")).replace('/', '.');

				if (hasServletDeclaration(entryClassName)) // skipping declared classes
					continue;

				Class<?> entryClass = null;
				try {
					// in case the class cannot be loaded, skip this
					entryClass = contextLoader.loadClass(entryClassName);

				} catch (Throwable thr) {
					// Any failure while loading, including linkage errors, skips the entry instead
					// of aborting the scan.
					continue;
				}

				// should not be interface and be annotated with WebService
				if (classMap.containsValue(entryClass)
						|| entryClass.isInterface()
						|| !(entryClass.isAnnotationPresent(WebService.class) || entryClass
								.isAnnotationPresent(WebServiceProvider.class)))
					continue;

				// creating worker servlet
				String servletClassName = entryClass.getName();

				ServletDescriptor servletDescriptor = new ServletDescriptor(
						servletClassName);
				servletDescriptor.addInitParam("ServiceImplementationBean",
						entryClass.getName(), null);

				AsyncWebService annoAsyncWebService = entryClass
						.getAnnotation(AsyncWebService.class);
				if (annoAsyncWebService == null) {
					servletDescriptor.setServletClass(WSServlet.class.getName());

				} else {
					servletDescriptor.setServletClass(AsyncWSServlet.class
							.getName());

				}

				// if webservice uses JMS transport, it must be loaded on
				// startup.
				JMSWebService jmsWebService = entryClass
						.getAnnotation(JMSWebService.class);
				// A JMS endpoint is given load-on-startup 0, but only when the descriptor still
				// reports -1.
				if (jmsWebService != null
						&& servletDescriptor.getLoadOnStartUp() == -1) {
					servletDescriptor.setLoadOnStartUp("0");
				}

				webAppDesc.addServletDescriptor(servletClassName,
						servletDescriptor);
				// The mapping path comes from makeURLPattern, which always begins with "/".
				webAppDesc.addServletMapping(servletClassName,
						makeURLPattern(entryClass));

				classMap.put(servletClassName, entryClass);
			}
		}

		return classMap;
	}

	private Map<String, Class<?>> extractWSImplementorClasses() {
		Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

		// in case of no servlet defined in web.xml, skip this
		if (webAppDesc.getServletDescriptors() != null) {
			for (ServletDescriptor servletDescriptor : webAppDesc.getServletDescriptors().values()) {

				// class of servlet
				String servletClassName = servletDescriptor.getServletClass();
				// Servlets with no class, or ones that already name WSServlet, are not inspected.
				if (servletClassName == null
						|| WSServlet.class.getName().equals(servletClassName))
					continue;

				Class<?> servletClass = null;
				try {
					servletClass = contextLoader.loadClass(servletClassName);

				} catch (Throwable thr) {
					continue;
				}

				// The containsKey check keeps only the first descriptor under a given servlet
				// name.
				if (!classMap.containsKey(servletDescriptor.getServletName())
						&& (servletClass.isAnnotationPresent(WebService.class) || servletClass
								.isAnnotationPresent(WebServiceProvider.class))) {

					// The descriptor is changed in place: the original class goes into the
					// ServiceImplementationBean init parameter, and the servlet class is replaced
					// below.
					servletDescriptor.addInitParam("ServiceImplementationBean",
							servletClass.getName(), null);

					AsyncWebService annoAsyncWebService = servletClass
							.getAnnotation(AsyncWebService.class);
					if (annoAsyncWebService == null) {
						servletDescriptor.setServletClass(WSServlet.class.getName());

					} else {
						servletDescriptor.setServletClass(AsyncWSServlet.class
								.getName());

					}

					// if webservice uses JMS transport, it must be loaded on
					// startup.
					JMSWebService jmsWebService = servletClass
							.getAnnotation(JMSWebService.class);
					if (jmsWebService != null
							&& servletDescriptor.getLoadOnStartUp() == -1) {
						servletDescriptor.setLoadOnStartUp("0");
					}

					classMap.put(servletDescriptor.getServletName(),
							servletClass);
				}
			}
		}

		return classMap;
	}

	private boolean hasServletDeclaration(String servletClass) {

		// When the web DD was generated instead of read, or no servlets exist, nothing counts as
		// declared, so every annotated class found is registered.
		if (contextDesc.isWebddCreated() ||
				webAppDesc.getServletDescriptors() == null)
			return false;

		for (ServletDescriptor servletDescriptor : webAppDesc.getServletDescriptors().values()) {

			// Matches both servlets already rewritten by step 1 (through the init parameter) and
			// servlets still naming the class directly.
			if (servletClass
					.equals(servletDescriptor
							.getInitParamValue("ServiceImplementationBean")))
				return true;

			if (servletClass.equals(servletDescriptor.getServletClass()))
				return true;

		}

		return false;
	}

	private String makeURLPattern(Class<?> implementorClass) {

		String urlPattern = null;

		EndpointDescription endpointDescription = implementorClass
				.getAnnotation(EndpointDescription.class);
		// An explicit endpointUrl from @EndpointDescription takes priority over any derived
		// service name.
		urlPattern = endpointDescription != null ? endpointDescription
				.endpointUrl() : null;

		if (urlPattern == null) {
			// Falls back in order to the processor's service name, then the JAX-WS default service
			// name's local part, then the class's simple name.
			String serviceName = EndpointDeploymentProcessor
					.makeServiceName(implementorClass);

			if (serviceName == null || serviceName.equals("")) {
				QName serviceQName = EndpointFactory
						.getDefaultServiceName(implementorClass);
				serviceName = serviceQName.getLocalPart();
			}

			if (serviceName == null || serviceName.equals("")) {
				serviceName = implementorClass.getSimpleName();
			}

			urlPattern = "/" + serviceName;
		}

		// Adds a leading slash if missing, so an endpointUrl of "hello" becomes "/hello".
		if (!urlPattern.startsWith("/")) {
			urlPattern = "/" + urlPattern;
		}

		return urlPattern;

	}

}
