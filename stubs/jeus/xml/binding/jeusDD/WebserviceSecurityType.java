// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: a client port.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class WebserviceSecurityType implements Serializable {

    @XmlElement(name = "request-sender")
    private SecuritySenderType requestSender;
    @XmlElement(name = "response-receiver")
    private SecurityReceiverType responseReceiver;

    public SecuritySenderType getRequestSender() {
        return requestSender;
    }

    public SecurityReceiverType getResponseReceiver() {
        return responseReceiver;
    }
}
