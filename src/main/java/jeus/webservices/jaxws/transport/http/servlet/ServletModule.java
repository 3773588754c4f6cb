/*
 * Server module for servlet-hosted endpoints that holds the servlet-name-to-implementor map that
 * ServletEndpointDeploymentProcessor.process reads, and derives a request's base address through
 * WSHTTPConnectionImpl.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import com.sun.istack.NotNull;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jeus.management.j2ee.J2EEModule;
import jeus.webservices.jaxws.api.server.ServerModule;
import jeus.webservices.jaxws.transport.http.WSHTTPConnectionImpl;

public class ServletModule extends ServerModule {

	public ServletModule(J2EEModule j2eeModule) {
		super(j2eeModule);

	}

	/**
	 * getSIBClasses returns this live map, so whoever fills it and the processor that reads it
	 * share one instance.
	 */
	private final Map<String, Class<?>> sibClassMap = new HashMap<String, Class<?>>();

	public Map<String, Class<?>> getSIBClasses() {
		return sibClassMap;
	}

	@NotNull
	public String getContextPath(HttpServletRequest req) {
		return WSHTTPConnectionImpl.getBaseAddress(req);
	}

}
