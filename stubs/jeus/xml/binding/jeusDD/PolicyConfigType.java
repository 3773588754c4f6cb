// Stand-in for the host server's binding of one policy of the web-services-config file:
// the port (and optionally the operation) it applies to and the WS-Policy element to attach.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAnyElement;

import org.w3c.dom.Element;

public class PolicyConfigType {

    private String port;
    private String operation;
    @XmlAnyElement
    private Element any;

    public String getPort() {
        return port;
    }

    public String getOperation() {
        return operation;
    }

    public Element getAny() {
        return any;
    }
}
