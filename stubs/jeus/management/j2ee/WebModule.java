// Stand-in for the host server's management object of a deployed web module.
package jeus.management.j2ee;

import jeus.deploy.archivist.FileArchive;

public class WebModule extends J2EEModule {

    public WebModule(FileArchive rootArchive) {
        super(rootArchive);
    }
}
