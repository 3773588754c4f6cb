// Stand-in for the host server's reader and writer of an EJB module's jeus-ejb-dd.xml.
package jeus.deploy.io.runtime;

import jeus.deploy.io.DeploymentDescriptorFile;

public class EjbRuntimeDDFile extends DeploymentDescriptorFile {

    public EjbRuntimeDDFile() {
        super("META-INF/jeus-ejb-dd.xml", "jeus.xml.binding.jeusDD");
    }
}
