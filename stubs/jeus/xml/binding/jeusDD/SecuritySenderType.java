// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: what a sender adds.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class SecuritySenderType implements Serializable {

    @XmlElement(name = "action-list")
    private String actionList;
    @XmlElement(name = "password-callback-class")
    private String passwordCallbackClass;
    private String user;
    @XmlElement(name = "time-stamp")
    private TimeStampType timeStamp;
    @XmlElement(name = "user-name-token")
    private UserNameTokenSenderType userNameToken;
    @XmlElement(name = "signature-infos")
    private SignatureInfosType signatureInfos;
    @XmlElement(name = "encryption-infos")
    private EncryptionInfosType encryptionInfos;

    public String getActionList() {
        return actionList;
    }

    public String getPasswordCallbackClass() {
        return passwordCallbackClass;
    }

    public String getUser() {
        return user;
    }

    public TimeStampType getTimeStamp() {
        return timeStamp;
    }

    public UserNameTokenSenderType getUserNameToken() {
        return userNameToken;
    }

    public SignatureInfosType getSignatureInfos() {
        return signatureInfos;
    }

    public EncryptionInfosType getEncryptionInfos() {
        return encryptionInfos;
    }
}
