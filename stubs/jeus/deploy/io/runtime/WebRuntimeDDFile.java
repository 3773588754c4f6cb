// Stand-in for the host server's reader and writer of a web module's jeus-web-dd.xml.
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

public class WebRuntimeDDFile extends DeploymentDescriptorFile {

    public WebRuntimeDDFile(String moduleType) {
        super("WEB-INF/jeus-web-dd.xml", "jeus.xml.binding.jeusDD");
    }
}
