// Stand-in for the host server's management object of a deployed EJB module.
package jeus.management.j2ee;

import jeus.deploy.archivist.FileArchive;

public class EJBModule extends J2EEModule {

    public EJBModule(FileArchive rootArchive) {
        super(rootArchive);
    }

    public ClassLoader getAppClassLoader() {
        return getClassLoader();
    }
}
