// Stand-in for the host server's management object of a deployed module.
package jeus.management.j2ee;

import java.io.File;

import jeus.deploy.archivist.FileArchive;

public class J2EEModule {

    private FileArchive rootArchive;
    private ClassLoader classLoader;

    public J2EEModule(FileArchive rootArchive) {
        this.rootArchive = rootArchive;
        this.classLoader = J2EEModule.class.getClassLoader();
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** The module's path in its application, e.g. "quote-ejb.jar": the name of its folder here. */
    public String getModuleUri() {
        return new File(rootArchive.getArchiveUri()).getName();
    }

    /** The module's name: its URI without the extension. */
    public String getAppModuleName() {
        String uri = getModuleUri();
        return uri.indexOf('.') > 0 ? uri.substring(0, uri.lastIndexOf('.')) : uri;
    }

    public FileArchive getRootArchive() {
        return rootArchive;
    }

    public void setRootArchive(FileArchive rootArchive) {
        this.rootArchive = rootArchive;
    }

    /** Where the server writes what it generates for the module. */
    public File getModuleGenerationDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "jeus-generated" + File.separator
                + new File(rootArchive.getArchiveUri()).getName());
    }
}
