// Stand-in for the host web engine's servlet context: Jetty's servlet context of the module's
// handler, with the host getters the module calls.
package jeus.servlet.engine;

import java.util.HashMap;
import java.util.Map;

import jeus.container.namingenv.NamingEnvManager;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.loader.ContextLoader;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class Context extends ServletContextHandler.Context {

    private final ContextDescriptor contextDescriptor;
    private final WebAppDescriptor webAppDesc;
    private final ContextLoader contextLoader;
    private final WebModule webModule;
    private final NamingEnvManager namingEnvManager = new NamingEnvManager();
    private final Map<String, String> serviceEndpointInterfaceMap = new HashMap<String, String>();

    public Context(ServletContextHandler handler, ContextDescriptor contextDescriptor, WebAppDescriptor webAppDesc,
            ContextLoader contextLoader, WebModule webModule) {
        handler.super();
        this.contextDescriptor = contextDescriptor;
        this.webAppDesc = webAppDesc;
        this.contextLoader = contextLoader;
        this.webModule = webModule;
    }

    public ContextDescriptor getContextDescriptor() {
        return contextDescriptor;
    }

    public WebAppDescriptor getWebAppDesc() {
        return webAppDesc;
    }

    public ContextLoader getContextLoader() {
        return contextLoader;
    }

    /** The management object of the web module this context runs. */
    public WebModule getMBean() {
        return webModule;
    }

    public NamingEnvManager getNamingEnvManager() {
        return namingEnvManager;
    }

    /** The classes of the module's servlets that serve web services, by servlet name. */
    public Map<String, String> getServiceEndpointInterfaceMap() {
        return serviceEndpointInterfaceMap;
    }

    /** The JNDI name under which the module's environment entries are bound. */
    public String getBindingName() {
        return "java:comp/env";
    }
}
