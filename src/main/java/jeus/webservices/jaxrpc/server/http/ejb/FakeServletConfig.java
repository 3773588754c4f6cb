/*
 * Presents a stateless session container as a ServletConfig so servlet-style JAX-RPC code can
 * serve an EJB endpoint. The servlet name is the bean name, the context is the supplied
 * FakeServletContext, and both init-parameter lookups return null.
 */
package jeus.webservices.jaxrpc.server.http.ejb;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import jeus.ejb.container3.StatelessSessionContainer;

public class FakeServletConfig implements ServletConfig
{
	private FakeServletContext fakeServletContext;
	private StatelessSessionContainer statelessSessionContainer;

	public FakeServletConfig(FakeServletContext fscc, StatelessSessionContainer ssc)
	{
		fakeServletContext = fscc;
		statelessSessionContainer = ssc;
	}

	public ServletContext getServletContext()
	{
		return fakeServletContext;
	}

	public String getServletName()
	{
		return statelessSessionContainer.getBeanName();
	}

	public String getInitParameter(String name)
	{
		return null;
	}

	public Enumeration getInitParameterNames()
	{
		return null;
	}

	public StatelessSessionContainer getStatelessSessionContainer()
	{
		return statelessSessionContainer;
	}
	
	/**
	 * Reads the bean class through the container's BeanInfo on each call.
	 */
	public Class getBeanClass()
	{
		return statelessSessionContainer.getBeanInfo().getBeanClass();
	}

}
