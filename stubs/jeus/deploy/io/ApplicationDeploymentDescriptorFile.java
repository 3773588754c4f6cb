// Stand-in for the host server's reader of an application's application.xml.
package jeus.deploy.io;

public class ApplicationDeploymentDescriptorFile extends DeploymentDescriptorFile {

    public ApplicationDeploymentDescriptorFile() {
        super("META-INF/application.xml", "jeus.xml.binding.j2ee");
    }
}
