// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: a signature.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class SignatureInfoType implements Serializable {

    @XmlElement(name = "signature-parts")
    private String signatureParts;
    @XmlElement(name = "key-identifier")
    private TokenType keyIdentifier;
    private KeystoreType keystore;

    public String getSignatureParts() {
        return signatureParts;
    }

    public TokenType getKeyIdentifier() {
        return keyIdentifier;
    }

    public KeystoreType getKeystore() {
        return keystore;
    }
}
