// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: the decryption key.
package jeus.xml.binding.jeusDD;

public class DecryptionType implements java.io.Serializable {

    private KeystoreType keystore;

    public KeystoreType getKeystore() {
        return keystore;
    }
}
