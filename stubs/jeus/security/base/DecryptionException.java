// Stand-in for the host server's failure to decrypt a stored password.
package jeus.security.base;

public class DecryptionException extends Exception {

    public DecryptionException(String message) {
        super(message);
    }
}
