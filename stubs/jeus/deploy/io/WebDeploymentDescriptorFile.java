// Stand-in for the host server's reader of a web module's web.xml.
package jeus.deploy.io;

public class WebDeploymentDescriptorFile extends DeploymentDescriptorFile {

    public WebDeploymentDescriptorFile() {
        super("WEB-INF/web.xml", "jeus.xml.binding.j2ee");
    }
}
