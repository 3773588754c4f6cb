// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: the signature verification key.
package jeus.xml.binding.jeusDD;

public class SignatureVerificationType implements java.io.Serializable {

    private KeystoreType keystore;

    public KeystoreType getKeystore() {
        return keystore;
    }
}
