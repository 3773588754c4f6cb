package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;

/**
 * A port-component-ref of a service-ref: the service endpoint interface a client uses and,
 * optionally, the port component it is linked to.
 */
public class PortComponentRef implements Serializable {

    private String serviceEndpointInterface;
    private String portComponentLink;

    public String getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public void setServiceEndpointInterface(String serviceEndpointInterface) {
        this.serviceEndpointInterface = serviceEndpointInterface;
    }

    public String getPortComponentLink() {
        return portComponentLink;
    }

    public void setPortComponentLink(String portComponentLink) {
        this.portComponentLink = portComponentLink;
    }
}
