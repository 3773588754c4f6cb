/*
 * Binds an endpoint to one servlet context, passing that context into the Axis engine environment
 * and reading the service info page from it.
 */
package jeus.webservices.server;

import java.util.Map;

import javax.servlet.ServletContext;

import jeus.webservices.server.http.WebservicesContextListener;

/**
 * WebEndpointTie is a Webservice endpoint tie bound to a servlet context.
 * 
 */
public abstract class WebEndpointTie extends EndpointTie {

	private ServletContext servletContext;

	public WebEndpointTie(ServletContext servletContext){
		this.servletContext = servletContext;
	}

	protected void fillEnvironment(Map environment) {
		// Called from init before the engine is obtained, so the engine sees the context under
		// this key.
		environment.put("servletContext", servletContext);
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	protected abstract void initOperations();

	protected abstract void initTypeMappings();
	
	public String getServiceInfoPage() {
		// Null when the context has no such attribute.
		return (String) servletContext.getAttribute(WebservicesContextListener.SERVICE_INFO_PAGE); 
	}	
}
