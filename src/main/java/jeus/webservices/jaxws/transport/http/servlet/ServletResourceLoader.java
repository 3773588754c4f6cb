/*
 * Paths are passed unchanged to the servlet context, so they are relative to the module root and
 * begin with a slash.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import javax.servlet.ServletContext;

import com.sun.xml.ws.transport.http.ResourceLoader;

/**
 * Reads the resources of a web module through its servlet context.
 */
public class ServletResourceLoader implements ResourceLoader {

    private final ServletContext context;

    public ServletResourceLoader(ServletContext context) {
        this.context = context;
    }

    public URL getResource(String path) throws MalformedURLException {
        return context.getResource(path);
    }

    public URL getCatalogFile() throws MalformedURLException {
        // The catalog has a fixed place under WEB-INF. The servlet context answers null when the
        // module holds no such file.
        return getResource("/WEB-INF/jax-ws-catalog.xml");
    }

    @SuppressWarnings("unchecked")
    public Set<String> getResourcePaths(String path) {
        return context.getResourcePaths(path);
    }
}
