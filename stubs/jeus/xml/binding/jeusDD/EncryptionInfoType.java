// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: an encryption.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class EncryptionInfoType implements Serializable {

    @XmlElement(name = "encryption-parts")
    private String encryptionParts;
    @XmlElement(name = "encryption-algorithm")
    private TokenType encryptionAlgorithm;
    @XmlElement(name = "encryption-user")
    private String encryptionUser;
    @XmlElement(name = "key-identifier")
    private TokenType keyIdentifier;
    private KeystoreType keystore;
    @XmlElement(name = "embedded-key")
    private EmbeddedKeyType embeddedKey;

    public String getEncryptionParts() {
        return encryptionParts;
    }

    public TokenType getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getEncryptionUser() {
        return encryptionUser;
    }

    public TokenType getKeyIdentifier() {
        return keyIdentifier;
    }

    public KeystoreType getKeystore() {
        return keystore;
    }

    public EmbeddedKeyType getEmbeddedKey() {
        return embeddedKey;
    }
}
