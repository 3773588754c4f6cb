// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: what a receiver checks.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class SecurityReceiverType implements Serializable {

    @XmlElement(name = "action-list")
    private String actionList;
    @XmlElement(name = "observe-action-order")
    private Boolean observeActionOrder;
    @XmlElement(name = "password-callback-class")
    private String passwordCallbackClass;
    @XmlElement(name = "time-stamp")
    private TimeStampType timeStamp;
    private DecryptionType decryption;
    @XmlElement(name = "signature-verification")
    private SignatureVerificationType signatureVerification;

    public String getActionList() {
        return actionList;
    }

    public Boolean isObserveActionOrder() {
        return observeActionOrder;
    }

    /** The schema's default of observe-action-order. */
    public boolean getDefaultObserveActionOrder() {
        return true;
    }

    public boolean isSetObserveActionOrder() {
        return observeActionOrder != null;
    }

    public String getPasswordCallbackClass() {
        return passwordCallbackClass;
    }

    public TimeStampType getTimeStamp() {
        return timeStamp;
    }

    public DecryptionType getDecryption() {
        return decryption;
    }

    public SignatureVerificationType getSignatureVerification() {
        return signatureVerification;
    }
}
