// Stand-in for the host server's management object of a deployed application and its modules.
package jeus.management.j2ee;

import java.util.LinkedHashMap;
import java.util.Map;

import jeus.deploy.archivist.FileArchive;

public class J2EEApplication {

    private final FileArchive rootArchive;
    private final Map<String, J2EEModule> modules = new LinkedHashMap<String, J2EEModule>();

    public J2EEApplication(FileArchive rootArchive) {
        this.rootArchive = rootArchive;
    }

    public FileArchive getRootArchive() {
        return rootArchive;
    }

    public void addModule(J2EEModule module) {
        modules.put(module.getModuleUri(), module);
    }

    public J2EEModule getModule(String moduleUri) {
        return modules.get(moduleUri);
    }
}
