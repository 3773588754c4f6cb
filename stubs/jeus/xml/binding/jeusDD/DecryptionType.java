// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: the decryption key.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

public class DecryptionType implements Serializable {

    private KeystoreType keystore;

    public KeystoreType getKeystore() {
        return keystore;
    }
}
