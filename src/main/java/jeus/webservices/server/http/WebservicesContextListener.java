/*
 * When a module starts, reads the WebservicesPair stored in its servlet context, publishes the
 * configured info page, and deploys each port component that is linked to a servlet. For each one
 * it loads the tie class, builds the tie, initialises it at the servlet's first mapped URL, sets
 * its service's className option from the context's endpoint interface map, and registers it under
 * that URL. When the module stops, it destroys and unregisters every tie whose URL starts with the
 * context path and "/". The two phases meet only through those registry URLs.
 */
package jeus.webservices.server.http;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.namespace.QName;

import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.webservices.server.WebEndpointRegistry;
import jeus.webservices.server.WebEndpointTie;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * Deploys the Axis endpoints of a web module when it starts: for each port component linked to a
 * servlet, the tie class that jeus-webservices-dd.xml records is created for the servlet's URL,
 * initialised with the servlet's class as its service class, and registered in
 * {@link WebEndpointRegistry}; they are destroyed when the module stops.
 */
public class WebservicesContextListener implements ServletContextListener {

    /**
     * The context attribute holding the module's WebservicesPair; without it contextInitialized
     * deploys nothing.
     */
    public static final String WEBSERVICES_PAIR = "jeus.ws.pair";

    /**
     * The context attribute holding the info page text taken from the extension descriptor.
     */
    public static final String SERVICE_INFO_PAGE = "jeus.ws.service.page.info";

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(WebservicesContextListener.class.getName());

    public void contextInitialized(ServletContextEvent event) {
        Context context = (Context) event.getServletContext();
        WebservicesPair pair = (WebservicesPair) context.getAttribute(WEBSERVICES_PAIR);
        if (pair == null) {
            return;
        }
        if (pair.getExtDD() != null && pair.getExtDD().getServiceInfoPage() != null) {
            // the page a GET of its web endpoints shows (WebEndpointTie.getServiceInfoPage)
            context.setAttribute(SERVICE_INFO_PAGE, pair.getExtDD().getServiceInfoPage());
        }
        for (WebserviceDescriptionType description : pair.getStdDD().getWebserviceDescription()) {
            for (PortComponentType portComponent : description.getPortComponent()) {
                // Port components that have no servlet link are not deployed here.
                if (portComponent.getServiceImplBean().getServletLink() == null) {
                    continue;
                }
                String servletName = portComponent.getServiceImplBean().getServletLink().getValue();
                String portComponentName = portComponent.getPortComponentName().getValue();
                // Only the first mapping of the servlet is used, e.g. context path "/app" and
                // mapping "/hello" give the URL "/app/hello".
                Vector<String> mappings = context.getWebAppDesc().getServletMappings().get(servletName);
                String url = context.getContextPath() + mappings.firstElement();
                try {
                    // The class is loaded by the module's loader so that it can see the module's
                    // classes, and it must have a public (ServletContext, String) constructor.
                    Class<?> tieClass = context.getContextLoader().loadClass(pair.getTieClassByPortComponentName(portComponentName));
                    Constructor<?> constructor = tieClass.getConstructor(ServletContext.class, String.class);
                    WebEndpointTie tie = (WebEndpointTie) constructor.newInstance(context, portComponentName);
                    // The tie is initialised with its URL before its engine is configured and
                    // before the registry can reach it.
                    tie.init(url);
                    // The service is looked up under an empty-namespace QName of the tie's service
                    // name.
                    tie.getEngine().getConfig().getService(new QName("", tie.getServiceName()))
                            .setOption("className", context.getServiceEndpointInterfaceMap().get(servletName));
                    // The key is the full URL, including the context path, which is the prefix
                    // contextDestroyed searches for.
                    WebEndpointRegistry.getRegistry().register(url, tie);
                    logger.info("WebservicesContextListener: " + portComponentName + " served at " + url);
                } catch (Exception e) {
                    // A failure ends the loop; ties already registered stay in the registry.
                    throw new IllegalStateException("cannot deploy the web service " + portComponentName, e);
                }
            }
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
        // The trailing "/" keeps other contexts out: "/app/" is not a prefix of
        // "/application/echo".
        String prefix = event.getServletContext().getContextPath() + "/";
        for (Iterator ties = WebEndpointRegistry.getRegistry().getTiesByUrlPrefix(prefix).iterator(); ties.hasNext();) {
            WebEndpointTie tie = (WebEndpointTie) ties.next();
            // Each tie is destroyed first and then removed under the URL it reports.
            tie.destroy();
            WebEndpointRegistry.getRegistry().unregister(tie.getUrl());
        }
    }
}
