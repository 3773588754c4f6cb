// Stand-in for the host server's management object of a deployed module.
package jeus.management.j2ee;

import jeus.deploy.archivist.FileArchive;

public class J2EEModule {

    private final FileArchive rootArchive;

    public J2EEModule(FileArchive rootArchive) {
        this.rootArchive = rootArchive;
    }

    public FileArchive getRootArchive() {
        return rootArchive;
    }
}
