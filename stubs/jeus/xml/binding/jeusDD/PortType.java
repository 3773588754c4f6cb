// Stand-in for the host server's binding of a port of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class PortType {

    @XmlElement(name = "port-component-name")
    private String portComponentName;
    @XmlElement(name = "ejb-endpoint-url")
    private String ejbEndpointUrl;
    @XmlElement(name = "ejb-transport-guarantee")
    private String ejbTransportGuarantee;
    private SecurityType security;
    @XmlElement(name = "tie-class")
    private String tieClass;

    public String getPortComponentName() {
        return portComponentName;
    }

    public String getEjbEndpointUrl() {
        return ejbEndpointUrl;
    }

    public boolean isSetEjbTransportGuarantee() {
        return ejbTransportGuarantee != null && !"NONE".equals(ejbTransportGuarantee.trim());
    }

    public boolean isSetSecurity() {
        return security != null;
    }

    public SecurityType getSecurity() {
        return security;
    }

    public String getTieClass() {
        return tieClass;
    }

    public void setTieClass(String tieClass) {
        this.tieClass = tieClass;
    }

    public void setPortComponentName(String portComponentName) {
        this.portComponentName = portComponentName;
    }
}
