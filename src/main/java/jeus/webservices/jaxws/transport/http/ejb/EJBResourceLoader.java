/*
 * Resolves resource paths against an EJB module's root archive for the JAX-WS runtime, including
 * the catalog file and directory listings. getResource strips one leading slash and asks the
 * archive for the entry URL; getCatalogFile and getResourcePaths build on it. getResourcePaths
 * reads the resolved URL's file part as a local path. It returns a one-element set for a
 * non-directory and otherwise a sorted set of the files below it, as module-relative paths.
 */
package jeus.webservices.jaxws.transport.http.ejb;

import com.sun.xml.ws.transport.http.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import jeus.servlet.util.FileUtil;

public class EJBResourceLoader implements ResourceLoader {
    private final jeus.management.j2ee.EJBModule ejbModule;

    public EJBResourceLoader(jeus.management.j2ee.EJBModule ejbModule) {
        this.ejbModule = ejbModule;
    }

    public URL getCatalogFile() throws MalformedURLException {
        return getResource("META-INF/jax-ws-catalog.xml");
    }

    public URL getResource(String path) throws MalformedURLException {
        if (path == null)
            return null;
        try {
            // Only one leading slash is removed, so "/META-INF/x" and "META-INF/x" resolve to the
            // same entry.
            if (path.startsWith("/"))
                path = path.substring(1);

            return ejbModule.getRootArchive().getEntryURL(path);
        } catch (IOException e) {
            throw (MalformedURLException) new MalformedURLException(e.getMessage()).initCause(e);
        }
    }

    public Set<String> getResourcePaths(String path) {
        if (path == null)
            return null;
        URL url;
        try {
            url = getResource(path);
        } catch (MalformedURLException mue) {
            return null;
        }
        if (url == null)
            return null;
        String realPath = url.getFile();

        // build list of relative resource paths
        Set<String> resourcePaths;
        // Anything that is not a local directory, including a path absent on disk, comes back as
        // given in a one-element set.
        if (!new File(realPath).isDirectory()) {
            resourcePaths = new HashSet<String>();
            resourcePaths.add(path);
        } else {
            if (!path.endsWith("/"))
                path = path + "/";
            if (!realPath.endsWith("/") && !realPath.endsWith("\\"))
                realPath = realPath + File.separator;

            ArrayList<String> list = new ArrayList<String>();
            FileUtil.listFiles(realPath, list);
            if (list.isEmpty())
                return null;

            resourcePaths = new TreeSet<String>();
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                // Assumes each listed item starts with realPath. For example, realPath
                // "/app/META-INF/" with item "/app/META-INF/wsdl/a.wsdl" gives "wsdl/a.wsdl",
                // added as "META-INF/wsdl/a.wsdl".
                item = item.substring(realPath.length());
                // Only a manifest lying directly in the listed directory is skipped.
                if (item.equals("MANIFEST.MF"))
                    continue;
                resourcePaths.add(path + item.replace(File.separatorChar, '/'));
            }
        }
        return resourcePaths;
    }

}
