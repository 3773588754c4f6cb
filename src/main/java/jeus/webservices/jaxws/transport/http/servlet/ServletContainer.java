package jeus.webservices.jaxws.transport.http.servlet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletContext;

import com.sun.xml.ws.api.ResourceLoader;
import com.sun.xml.ws.api.server.Container;

import jeus.management.j2ee.J2EEModule;
import jeus.webservices.jaxws.wsee12.WSEE12;

/**
 * The JAX-WS container of the endpoints of one web module: it answers the servlet context, the
 * module (its implementor classes by servlet name), the module's resources under WEB-INF and the
 * module's web services descriptors.
 */
public class ServletContainer extends Container {

    private final ServletContext servletContext;
    private final ServletModule module;
    private final WSEE12 wsee12 = new WSEE12();

    private final ResourceLoader loader = new ResourceLoader() {
        public URL getResource(String resource) throws MalformedURLException {
            return servletContext.getResource("/WEB-INF/" + resource);
        }
    };

    public ServletContainer(J2EEModule j2eeModule, ServletContext servletContext, Map<String, Class<?>> sibClasses) {
        this.servletContext = servletContext;
        this.module = new ServletModule(j2eeModule);
        if (sibClasses != null) {
            module.getSIBClasses().putAll(sibClasses);
        }
    }

    @Override
    public <T> T getSPI(Class<T> spiType) {
        if (spiType == ServletContext.class)
            return spiType.cast(servletContext);
        if (spiType.isAssignableFrom(ServletModule.class))
            return spiType.cast(module);
        if (spiType == ResourceLoader.class)
            return spiType.cast(loader);
        if (spiType == WSEE12.class)
            return spiType.cast(wsee12);
        return null;
    }
}
