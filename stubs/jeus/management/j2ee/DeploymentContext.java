// Stand-in for the host server's context of the deployment running on this thread.
package jeus.management.j2ee;

import jeus.deploy.archivist.FileArchive;

public class DeploymentContext {

    private static final ThreadLocal<DeploymentContext> current = new ThreadLocal<DeploymentContext>();

    private final J2EEApplication j2eeApplication;
    private final J2EEModule j2eeModule;
    private final FileArchive clientViewHome;

    public DeploymentContext(J2EEApplication j2eeApplication, J2EEModule j2eeModule, FileArchive clientViewHome) {
        this.j2eeApplication = j2eeApplication;
        this.j2eeModule = j2eeModule;
        this.clientViewHome = clientViewHome;
    }

    public static DeploymentContext currentContext() {
        return current.get();
    }

    /** The host enters a deployment's context before it deploys a module (null leaves it). */
    public static void setCurrentContext(DeploymentContext context) {
        current.set(context);
    }

    public J2EEApplication getJ2EEApplication() {
        return j2eeApplication;
    }

    public J2EEModule getJ2EEModule() {
        return j2eeModule;
    }

    /** Where the EJB client view classes of the module are written. */
    public FileArchive getClientViewHome() {
        return clientViewHome;
    }
}
