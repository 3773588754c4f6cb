// Stand-in for the host server's binding of a port-info of a service-client.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;

public class PortInfoType implements Serializable {

    @XmlElement(name = "service-endpoint-interface")
    private String serviceEndpointInterface;
    @XmlElement(name = "wsdl-port")
    private QName wsdlPort;
    @XmlElement(name = "stub-property")
    private List<NameValueType> stubProperty = new ArrayList<NameValueType>();

    public String getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public void setServiceEndpointInterface(String serviceEndpointInterface) {
        this.serviceEndpointInterface = serviceEndpointInterface;
    }

    public QName getWsdlPort() {
        return wsdlPort;
    }

    public void setWsdlPort(QName wsdlPort) {
        this.wsdlPort = wsdlPort;
    }

    public List<NameValueType> getStubProperty() {
        return stubProperty;
    }
}
