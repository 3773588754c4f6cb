// Stand-in for the host web engine's descriptor of a web context.
package jeus.servlet.deployment.descriptor;

public class ContextDescriptor {

    private final boolean webddCreated;

    /** @param webddCreated true when the module has no web.xml and the engine made one */
    public ContextDescriptor(boolean webddCreated) {
        this.webddCreated = webddCreated;
    }

    public boolean isWebddCreated() {
        return webddCreated;
    }
}
