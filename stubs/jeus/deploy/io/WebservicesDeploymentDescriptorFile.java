// Stand-in for the host server's reader of a module's webservices.xml.
package jeus.deploy.io;

public class WebservicesDeploymentDescriptorFile extends DeploymentDescriptorFile {

    public WebservicesDeploymentDescriptorFile(String infDir) {
        super(infDir + "/webservices.xml", "jeus.xml.binding.j2ee");
    }
}
