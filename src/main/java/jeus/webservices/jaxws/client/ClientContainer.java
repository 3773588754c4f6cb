package jeus.webservices.jaxws.client;

import java.net.MalformedURLException;
import java.net.URL;

import com.sun.xml.ws.api.ResourceLoader;
import com.sun.xml.ws.api.server.Container;

/**
 * The container of JAX-WS clients created inside the server: their resources (such as
 * META-INF/wsit-client.xml) come from the class loader of the application that created them.
 */
public class ClientContainer extends Container {

    private final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

    private final ResourceLoader loader = new ResourceLoader() {
        public URL getResource(String resource) throws MalformedURLException {
            return classLoader == null ? null : classLoader.getResource("META-INF/" + resource);
        }
    };

    @Override
    public <T> T getSPI(Class<T> spiType) {
        return spiType == ResourceLoader.class ? spiType.cast(loader) : null;
    }
}
