/*
 * Holds the three identity values fixed at construction and one address that can change later.
 * PortComponentLinker files each instance under its port component name and copies its port name
 * and address into a linking client's descriptor.
 */
package jeus.webservices.jaxws.wsee12;

import javax.xml.namespace.QName;

/**
 * A deployed port component: its name, WSDL service and port, and the address it is served at.
 */
public class PortComponentInfo {

    private final String portComponentName;
    private final QName serviceName;
    private final QName portName;
    /**
     * The only mutable field. It stays null until setAddress is called, and a linked client would
     * then get a null endpoint address.
     */
    private String address;

    public PortComponentInfo(String portComponentName, QName serviceName, QName portName) {
        this.portComponentName = portComponentName;
        this.serviceName = serviceName;
        this.portName = portName;
    }

    public String getPortComponentName() {
        return portComponentName;
    }

    public QName getServiceName() {
        return serviceName;
    }

    public QName getPortName() {
        return portName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
