// Stand-in for the host's web engine: runs a web module on Jetty from its WebAppDescriptor, with the
// listeners and servlets (init-params, mappings, load-on-startup) it names, on 127.0.0.1 and the port
// of the setting jeus.servlet.engine.port (0, the default, takes any free port).
package jeus.servlet.engine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.loader.ContextLoader;
import jeus.util.LicenseException;
import jeus.webservices.spi.EWSProvider;
import jeus.webservices.spi.EWSProviderImpl;
import jeus.xml.binding.j2ee.WebAppType;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.ServletMapping;

public class WebEngine {

    public static final String PORT_PROPERTY = "jeus.servlet.engine.port";

    private final ModuleHandler handler;
    private final Context context;
    private Server server;
    private ServerConnector connector;

    /** Reads the module's WEB-INF/web.xml and prepares its context; nothing runs before start(). */
    public WebEngine(WebModule module, String contextPath) throws Exception {
        FileArchive root = module.getRootArchive();
        WebAppType webApp = (WebAppType) new DeploymentDescriptorFile("WEB-INF/web.xml", "jeus.xml.binding.j2ee")
                .getDeploymentDescriptor(root);
        List<URL> urls = new ArrayList<URL>();
        File base = new File(root.getArchiveUri());
        if (new File(base, "WEB-INF/classes").isDirectory()) {
            urls.add(new File(base, "WEB-INF/classes").toURI().toURL());
        }
        File[] jars = new File(base, "WEB-INF/lib").listFiles();
        for (int i = 0; jars != null && i < jars.length; i++) {
            urls.add(jars[i].toURI().toURL());
        }
        ContextLoader loader = new ContextLoader(urls.toArray(new URL[0]), WebEngine.class.getClassLoader());
        handler = new ModuleHandler();
        handler.setContextPath(contextPath);
        handler.setDisplayName(contextPath);
        handler.setResourceBase(base.getAbsolutePath());
        handler.setClassLoader(loader);
        context = new Context(handler, new ContextDescriptor(webApp == null), new WebAppDescriptor(webApp), loader, module);
        handler.useContext(context);
        loader.setContext(context);
        module.setClassLoader(loader);
    }

    /**
     * Deploys the exploded web module folder args[0] under the context path args[1] (default: "/"
     * and the folder name) as the host does, and serves it until the process ends.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        String contextPath = args.length > 1 ? args[1] : "/" + folder.getName();
        WebEngine engine;
        try {
            engine = deploy(folder, contextPath);
        } catch (LicenseException e) {
            System.err.println("Deployment of " + folder + " refused: " + e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("Deployed " + folder + " at http://127.0.0.1:" + engine.getPort() + contextPath);
        engine.server.join();
    }

    /** The deployment provider's preDeploy, then the start; a licence refusal stops it before the start. */
    public static WebEngine deploy(File folder, String contextPath) throws Exception {
        WebModule module = new WebModule(new FileArchive(folder));
        WebEngine engine = new WebEngine(module, contextPath);
        EWSProvider provider = new EWSProviderImpl();
        provider.preDeploy(module, engine.getContext(), false, false);
        engine.start();
        return engine;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        WebAppDescriptor descriptor = context.getWebAppDesc();
        ClassLoader loader = context.getContextLoader();
        for (ListenerDescriptor listener : descriptor.getListenerDescriptors()) {
            handler.addEventListener((EventListener) loader.loadClass(listener.getListenerClass()).newInstance());
        }
        for (ServletDescriptor servlet : descriptor.getServletDescriptors().values()) {
            ServletHolder holder = new ServletHolder(servlet.getServletName(),
                    (Class<? extends Servlet>) loader.loadClass(servlet.getServletClass()));
            holder.setInitParameters(servlet.getInitParams());
            holder.setAsyncSupported(true);
            if (servlet.getLoadOnStartUp() >= 0) {
                holder.setInitOrder(servlet.getLoadOnStartUp());
            }
            handler.getServletHandler().addServlet(holder);
            Vector<String> patterns = descriptor.getServletMappings().get(servlet.getServletName());
            if (patterns != null) {
                ServletMapping mapping = new ServletMapping();
                mapping.setServletName(servlet.getServletName());
                mapping.setPathSpecs(patterns.toArray(new String[0]));
                handler.getServletHandler().addServletMapping(mapping);
            }
        }
        server = new Server();
        connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(Integer.getInteger(PORT_PROPERTY, 0));
        server.addConnector(connector);
        HandlerList handlers = new HandlerList();
        handlers.addHandler(handler);
        handlers.addHandler(new EndpointWrapperHandler());
        server.setHandler(handlers);
        server.start();
    }

    public int getPort() {
        return connector.getLocalPort();
    }

    /** Stops the module: its listeners see contextDestroyed. */
    public void stop() throws Exception {
        server.stop();
    }

    private static class ModuleHandler extends ServletContextHandler {

        ModuleHandler() {
            super(ServletContextHandler.SESSIONS);
        }

        void useContext(Context context) {
            _scontext = context;
        }
    }

    /**
     * Hands a request that no servlet of the module serves to the endpoint wrapper that the
     * deployment provider registered for its URI (EJB endpoints), as the host's web engine does.
     */
    private static class EndpointWrapperHandler extends AbstractHandler {

        private final EWSProvider provider = new EWSProviderImpl();

        public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {
            HttpServletRequestImpl requestImpl = new HttpServletRequestImpl(request);
            requestImpl.setContextPath("");
            ExecutionWrapper wrapper = provider.getRegisteredEndpointWrapper(requestImpl);
            if (wrapper != null) {
                baseRequest.setHandled(true);
                wrapper.execute(requestImpl, new HttpServletResponseImpl(response));
            }
        }
    }
}
