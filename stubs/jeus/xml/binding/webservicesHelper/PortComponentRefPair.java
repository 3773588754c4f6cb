// Stand-in for the host server's pairing of a port-component-ref with the client runtime's view of it.
package jeus.xml.binding.webservicesHelper;

import jeus.webservices.descriptor.j2ee.client.PortComponentRef;
import jeus.xml.binding.j2ee.PortComponentRefType;

public class PortComponentRefPair {

    private final PortComponentRef stdDD = new PortComponentRef();

    public PortComponentRefPair(PortComponentRefType portComponentRef) {
        if (portComponentRef.getServiceEndpointInterface() != null) {
            stdDD.setServiceEndpointInterface(portComponentRef.getServiceEndpointInterface().getValue());
        }
        if (portComponentRef.getPortComponentLink() != null) {
            stdDD.setPortComponentLink(portComponentRef.getPortComponentLink().getValue());
        }
    }

    public PortComponentRef getStdDD() {
        return stdDD;
    }
}
