// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: a keystore.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class KeystoreType implements Serializable {

    @XmlElement(name = "key-type")
    private String keyType;
    @XmlElement(name = "keystore-password")
    private String keystorePassword;
    @XmlElement(name = "keystore-filename")
    private String keystoreFilename;

    public String getKeyType() {
        return keyType;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public String getKeystoreFilename() {
        return keystoreFilename;
    }
}
