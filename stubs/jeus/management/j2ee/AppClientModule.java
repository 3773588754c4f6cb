// Stand-in for the host server's management object of a deployed application client module.
package jeus.management.j2ee;

import jeus.deploy.archivist.FileArchive;

public class AppClientModule extends J2EEModule {

    public AppClientModule(FileArchive rootArchive) {
        super(rootArchive);
    }
}
