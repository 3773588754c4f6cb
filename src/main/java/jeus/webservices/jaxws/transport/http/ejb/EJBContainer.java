/*
 * Exposes an EJB module's web-service services to the JAX-WS runtime through Container's getSPI
 * lookup. The constructor wraps the management module in an EJBModule, adds any stateless session
 * containers to it and creates one WSEE12 instance. getSPI then returns the wrapped module, a
 * META-INF resource loader, the management module, that WSEE12 instance or the tubeline hook, and
 * null for any other type.
 */
package jeus.webservices.jaxws.transport.http.ejb;

import com.sun.xml.ws.api.ResourceLoader;
import com.sun.xml.ws.api.server.Container;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.webservices.jaxws.wsee12.WSEE12;
import jeus.webservices.wsit.ws.assembler.ServerTubelineHook;

/**
 *
 * Implementation for EJB environment.
 *
 */
public class EJBContainer extends Container {
    private final EJBModule module;
    private final WSEE12 wsee12;
    private ServerTubelineHook hook = new ServerTubelineHook();

    public EJBContainer(jeus.management.j2ee.EJBModule ejbModule, List<StatelessSessionContainer> statelessSessionContainers) {
        this.module = new EJBModule(ejbModule);
        if (statelessSessionContainers != null && !statelessSessionContainers.isEmpty())
            module.getStatelessSessionContainers().addAll(statelessSessionContainers);

        this.wsee12 = new WSEE12();
    }
    
    private final ResourceLoader loader = new ResourceLoader() {
        public URL getResource(String path) throws MalformedURLException {
            try {
                // Paths resolve under META-INF of the root archive, so "wsdl/a.wsdl" becomes the
                // entry "META-INF/wsdl/a.wsdl".
                return module.getJ2EEModule().getRootArchive().getEntryURL("META-INF/" + path);
            } catch (IOException e) {
                throw (MalformedURLException) new MalformedURLException(e.getMessage()).initCause(e);
            }
        }
    };

    @Override
    public <T> T getSPI(Class<T> spiType) {
        // isAssignableFrom also matches supertypes, so a request for Object gets the wrapped
        // module; the order of these checks decides such cases.
        if (spiType.isAssignableFrom(EJBModule.class))
            return spiType.cast(module);
        if (spiType == ResourceLoader.class)
            return spiType.cast(loader);
        if (spiType.isAssignableFrom(jeus.management.j2ee.EJBModule.class))
            return spiType.cast(module.getJ2EEModule());
        if (spiType == WSEE12.class)
            return spiType.cast(wsee12);
        if (spiType == ServerTubelineHook.class)
            return spiType.cast(hook);

        return null;
    }
    
    
}
