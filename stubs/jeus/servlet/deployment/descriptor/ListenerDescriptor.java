// Stand-in for the host web engine's descriptor of one listener.
package jeus.servlet.deployment.descriptor;

public class ListenerDescriptor {

    private String listenerClass;

    public String getListenerClass() {
        return listenerClass;
    }

    public void setListenerClass(String listenerClass) {
        this.listenerClass = listenerClass;
    }
}
