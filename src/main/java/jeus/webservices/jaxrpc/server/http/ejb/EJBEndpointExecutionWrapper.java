/*
 * Adapts a stateless session bean's JAX-RPC endpoint to the servlet engine's ExecutionWrapper.
 * init creates a JAXRPCEJBDelegate configured with the fake servlet config, execute forwards GET
 * and POST requests to it, and destroy shuts it down. Until init has run, the delegate is null and
 * execute does nothing.
 */
package jeus.webservices.jaxrpc.server.http.ejb;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;

public class EJBEndpointExecutionWrapper implements ExecutionWrapper
{
	private final FakeServletConfig fakeServletConfig;
	private final BeanInfo beanInfo;
	/**
	 * Null until init; execute checks for this before dispatching.
	 */
	private JAXRPCEJBDelegate delegate;

	public EJBEndpointExecutionWrapper(FakeServletConfig fakeServletConfig)
	{
		this.fakeServletConfig = fakeServletConfig;
		StatelessSessionContainer statelessSessionContainer = fakeServletConfig.getStatelessSessionContainer();
		beanInfo = statelessSessionContainer.getBeanInfo();
	}

	public void init() throws ServletException
	{
		delegate = new JAXRPCEJBDelegate();
		delegate.init(fakeServletConfig);
	}

	public void destroy()
	{
		try
		{
			// Any exception here, including one from calling destroy before init, is printed and
			// not rethrown.
			delegate.destroy();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response) throws ServletException, IOException
	{
		if (delegate != null)
		{
			// Requests with other HTTP methods fall through without reaching the delegate.
			if (request.getMethod().equals("GET"))
				delegate.doGet(request, response);
			else if (request.getMethod().equals("POST"))
				delegate.doPost(request, response);
		}
	}

	public void executeServlet(ServletRequest request, ServletResponse response) throws ServletException, IOException
	{
	}

	public String getClassName()
	{
		return beanInfo.getBeanClassSimpleName();
	}
	
	public String getName()
	{
		return "jax-rpc-ejb-endpoint-wrapper: " + beanInfo.getBeanName();
	}

	public ServletManager getServletManager()
	{
		return null;
	}

	public boolean isResourceServlet()
	{
		return false;
	}

	public BeanInfo getBeanInfo()
	{
		return beanInfo;
	}

}
