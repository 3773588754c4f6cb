package jeus.webservices.utils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class paths for the compilation of generated classes.
 */
public class CompilerUtils {

    /** @return the folders and jars of the loader and its parents, each followed by the path separator */
    public static String getClasspath(ClassLoader classLoader) {
        StringBuilder classpath = new StringBuilder();
        for (ClassLoader loader = classLoader; loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        classpath.append(new File(url.getPath()).getPath()).append(File.pathSeparator);
                    }
                }
            }
        }
        return classpath.toString();
    }

    /** @return the class path the server runs with */
    public static String getDefaultClasspath() {
        return System.getProperty("java.class.path");
    }
}
