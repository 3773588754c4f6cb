// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: a server port.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class SecurityType implements Serializable {

    @XmlElement(name = "request-receiver")
    private SecurityReceiverType requestReceiver;
    @XmlElement(name = "response-sender")
    private SecuritySenderType responseSender;

    public SecurityReceiverType getRequestReceiver() {
        return requestReceiver;
    }

    public boolean isSetRequestReceiver() {
        return requestReceiver != null;
    }

    public SecuritySenderType getResponseSender() {
        return responseSender;
    }

    public boolean isSetResponseSender() {
        return responseSender != null;
    }
}
