/*
 * Adapts one EJB endpoint tie to both the servlet engine and the Axis engine. On the servlet side
 * it fixes each request's context and servlet paths from the endpoint URL and hands GET and POST
 * to a WebservicesServletDelegate. That delegate is given this wrapper, so it can call invoke to
 * run the SOAP message through Axis.
 */
package jeus.webservices.server;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.soap.SOAPService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.xml.namespace.QName;

import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;
import jeus.webservices.server.http.WebservicesServletDelegate;

public class EjbEndpointWrapper implements ExecutionWrapper, EngineWrapper {

	public static final String EJB_ENDPOINT_TARGET_OBJECT = "jeus.ejb.endpoint.target.object";

	public static final String EJB_ENDPOINT_TIE = "jeus.ejb.endpoint.tie";
	
	private WebservicesServletDelegate delegate;
	
	private String contextPath;

	private String servletPath;
	
	public EjbEndpointWrapper(EjbEndpointTie tie) {
		String transportName = "http";

		String url = tie.getUrl(); 
		// Example: url "/ctx/svc/Port" gives contextIndex 4, contextPath "/ctx" and servletPath
		// "/svc/Port"; a url with no slash after its first character makes indexOf return -1 and
		// substring throw.
		int contextIndex = url.indexOf("/", 1);
		contextPath = url.substring(0, contextIndex);
		servletPath = url.substring(contextIndex);
		
		String archiveUri = tie.getBeanInfo().getModuleInfo().getModule().getRootArchive()
				.getArchiveUri();
		delegate = new WebservicesServletDelegate(tie, archiveUri, transportName,
				this);
	}

	@Override
	public String getName() {
		return "ejb-endpoint-wrapper";
	}

	@Override
	public String getClassName() {
		EjbEndpointTie tie = (EjbEndpointTie) delegate.getTie();
		return tie.getBeanInfo().getBeanClassSimpleName();
	}

	@Override
	public boolean isResourceServlet() {
		return false;
	}

	@Override
	public void execute(HttpServletRequestImpl request,
			HttpServletResponseImpl response) throws ServletException, IOException {
		// Paths are overwritten so the delegate sees the endpoint's split rather than what the
		// request carried; methods other than GET and POST get no handling here.
		request.setContextPath(contextPath);
		request.setServletPath(servletPath);
		
		if (request.getMethod().equals("GET")) {
			delegate.doGet(request, response);
		} else if (request.getMethod().equals("POST")) {
			delegate.doPost(request, response);
		}
	}

	@Override
	public void executeServlet(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {

	}

	@Override
	public ServletManager getServletManager() {
		return null;
	}

	
	@Override
	public void invoke(AxisEngine engine, EndpointTie genericTie, MessageContext msgContext)
			throws Exception {
		EjbEndpointTie tie = (EjbEndpointTie) genericTie;

		// The service is looked up by the tie's service name in the empty namespace, and the
		// bean's stateless session container is stored under the EJB_ENDPOINT_TIE property before
		// the engine runs.
		SOAPService service = engine.getConfig().getService(
				new QName("", tie.getServiceName()));
		msgContext.setService(service);

		msgContext.setProperty(EJB_ENDPOINT_TIE, tie.getContainer());

		engine.invoke(msgContext);
	}

}
