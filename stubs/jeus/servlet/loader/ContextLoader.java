// Stand-in for the host web engine's class loader of a web module (WEB-INF/classes and WEB-INF/lib).
package jeus.servlet.loader;

import java.net.URL;
import java.net.URLClassLoader;

public class ContextLoader extends URLClassLoader {

    public ContextLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
