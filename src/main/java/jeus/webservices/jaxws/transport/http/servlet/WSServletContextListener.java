/*
 * Deploys a web module's JAX-WS endpoints when its servlet context starts, and tears them down
 * when it stops. contextInitialized picks a class loader and builds a
 * ServletEndpointDeploymentProcessor on a ServletContainer made from the context. It stores the
 * resulting adapters in a WSServletDelegate, kept as a context attribute, and creates a
 * WSJMSDelegate only if some adapter has a JMS adapter. contextDestroyed destroys whichever
 * delegates exist. The attribute callbacks do nothing.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.resources.WsservletMessages;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.EndpointAdapterList;
import jeus.webservices.jaxws.transport.jms.server.WSJMSDelegate;

public final class WSServletContextListener implements
		ServletContextAttributeListener, ServletContextListener {
	
	private WSServletDelegate delegate;
	private WSJMSDelegate jmsDelegate;

	/* Attribute Listener */
	
	public void attributeAdded(ServletContextAttributeEvent scab) {
    }

    public void attributeRemoved(ServletContextAttributeEvent scab) {
    }
    
    public void attributeReplaced(ServletContextAttributeEvent scab) {
    }

	/* Servlet Listener */
	
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
    	
    	// Either delegate can be null, if initialization failed or if no adapter uses JMS.
    	if(delegate != null)
    		delegate.destroy();
    	
    	if(jmsDelegate != null)
    		jmsDelegate.destroy();
    	
        if(logger.isLoggable(Level.INFO)){
            logger.info(WsservletMessages.LISTENER_INFO_DESTROY());
        }
    }

    public void contextInitialized(ServletContextEvent servletContextEvent) {
        if(logger.isLoggable(Level.INFO)){
            logger.info(WsservletMessages.LISTENER_INFO_INITIALIZE());
        }
        
        Context context = (Context) servletContextEvent.getServletContext();

        // Class loader fallback order: the context's loader, then the thread context loader, then
        // the loader of this listener class.
        ClassLoader classLoader = context.getContextLoader();
        if (classLoader == null) {
        	classLoader = Thread.currentThread().getContextClassLoader();
        	if(classLoader == null) {
        		classLoader = this.getClass().getClassLoader();
        	}
        }
        
        try {

            // WSEndpoint deployment
            ServletEndpointDeploymentProcessor<EndpointAdapter> processor = new ServletEndpointDeploymentProcessor<EndpointAdapter>(classLoader, new ServletResourceLoader(context),
            		createContainer(context), new EndpointAdapterList());

            List<EndpointAdapter> adapters = processor.process();

            // register servlet delegate
            delegate = createDelegate(adapters, context);
            // The delegate is stored under its class name as the attribute key.
            context.setAttribute(WSServletDelegate.className, delegate);

            // register JMS delegate
            jmsDelegate = createJMSDelegate(adapters, context);

        }catch (Throwable e) {
            // Any failure removes the attribute, so no partly built delegate stays visible, and is
            // rethrown so that context startup fails.
            logger.log(Level.SEVERE, WsservletMessages.LISTENER_PARSING_FAILED(e), e);
            context.removeAttribute(WSServletDelegate.className);
            throw new WSServletException("listener.parsingFailed",e);
        }
    }
    
    @NotNull
    private Container createContainer(ServletContext context) {
    	// The implementor map is read from the JAXWS_IMPLEMENTOR_CLASSES context attribute, which
    	// some other code must set before the context initializes.
    	return new ServletContainer(
    			((Context)context).getMBean(),
    			context, 
    			(Map<String, Class<?>>) context.getAttribute(JAXWS_IMPLEMENTOR_CLASSES));
    }
    
    @NotNull
    private WSServletDelegate createDelegate(List<EndpointAdapter> adapters, ServletContext context) {
    	return new WSServletDelegate(adapters, context);
    }
    
    private WSJMSDelegate createJMSDelegate(List<EndpointAdapter> adapters, ServletContext context) {

		// One delegate is created on the first adapter with a JMS part and shared by all such
		// adapters, and it receives the full adapter list; the result stays null if no adapter has
		// a JMS part.
		WSJMSDelegate _jmsDelegate = null;
		for (EndpointAdapter adapter : adapters) {
			if (adapter.getJMSAdapter() != null) {
				if (_jmsDelegate == null) {
					_jmsDelegate = new WSJMSDelegate(adapters);
				}

				adapter.getJMSAdapter().init(_jmsDelegate);
			}
		}

		return _jmsDelegate;

    }

	public static final String className = WSServletContextListener.class.getName();
    private static JeusLogger logger = (JeusLogger)JeusLogger.getLogger(className);
	
	/**
	 * The context attribute name under which createContainer looks up the
	 * servlet-name-to-implementor map.
	 */
	public static final String JAXWS_IMPLEMENTOR_CLASSES = "JAXWSImplementorClasses";
}
