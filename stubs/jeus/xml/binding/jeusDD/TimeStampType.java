// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: a timestamp.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlElement;

public class TimeStampType implements Serializable {

    @XmlElement(name = "time-to-live")
    private BigInteger timeToLive;
    @XmlElement(name = "require-signature")
    private Boolean requireSignature;
    private BigInteger aberration;
    private BigInteger precision;

    public BigInteger getTimeToLive() {
        return timeToLive;
    }

    public Boolean isRequireSignature() {
        return requireSignature;
    }

    public boolean isSetRequireSignature() {
        return requireSignature != null;
    }

    public BigInteger getAberration() {
        return aberration;
    }

    public BigInteger getPrecision() {
        return precision;
    }
}
