// Stand-in for the host web engine's class loader of a web module (WEB-INF/classes and WEB-INF/lib).
package jeus.servlet.loader;

import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.ServletContext;

public class ContextLoader extends URLClassLoader {

    private ServletContext context;

    public ContextLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /** The servlet context of the module this loader loads. */
    public ServletContext getContext() {
        return context;
    }

    public void setContext(ServletContext context) {
        this.context = context;
    }

    public void addClassPath(URL url) {
        addURL(url);
    }
}
