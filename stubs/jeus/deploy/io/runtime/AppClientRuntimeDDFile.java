// Stand-in for the host server's reader and writer of an application client's jeus-client-dd.xml.
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

public class AppClientRuntimeDDFile extends DeploymentDescriptorFile {

    public AppClientRuntimeDDFile() {
        super("META-INF/jeus-client-dd.xml", "jeus.xml.binding.jeusDD");
    }
}
