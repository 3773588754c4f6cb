// Stand-in for the host server's reader of a module's jeus-webservices-dd.xml.
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

public class WebservicesRuntimeDDFile extends DeploymentDescriptorFile {

    public WebservicesRuntimeDDFile(String infDir) {
        super(infDir + "/jeus-webservices-dd.xml", "jeus.xml.binding.jeusDD");
    }
}
