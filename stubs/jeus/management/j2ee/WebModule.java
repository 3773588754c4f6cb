// Stand-in for the host server's management object of a deployed web module.
package jeus.management.j2ee;

import jeus.deploy.archivist.FileArchive;

public class WebModule extends J2EEModule {

    public WebModule(FileArchive rootArchive) {
        super(rootArchive);
    }

    /** A management object of a web module not registered anywhere; its archive is set later. */
    public static Object createMBean(Object parent, Object name, Object context) {
        return new WebModule(null);
    }
}
