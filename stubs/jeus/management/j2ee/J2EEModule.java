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

    /** Where the server writes what it generates for the module. */
    public java.io.File getModuleGenerationDirectory() {
        return new java.io.File(System.getProperty("java.io.tmpdir"), "jeus-generated" + java.io.File.separator
                + new java.io.File(rootArchive.getArchiveUri()).getName());
    }
}
