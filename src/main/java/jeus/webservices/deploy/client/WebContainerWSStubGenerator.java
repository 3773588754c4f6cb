package jeus.webservices.deploy.client;

import java.util.List;

import jeus.deploy.archivist.AbstractArchive;

/**
 * Generates the client classes of a web module's service-refs into the module's generation folder
 * (sourcePath), which the module's class loader is given.
 */
public class WebContainerWSStubGenerator extends WSStubGenerator {

    private final String servletContextName;

    public WebContainerWSStubGenerator(ClassLoader classLoader, String servletContextName, List pairs, AbstractArchive root) {
        super(classLoader, pairs, root);
        this.servletContextName = servletContextName;
    }

    protected void init() {
        isJarMode = false;
        rootDir = sourcePath;
        classDir = rootDir;
        logger.fine("WebContainerWSStubGenerator: client classes of " + servletContextName + " go to " + classDir);
    }
}
