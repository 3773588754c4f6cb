// Stand-in for the host server's password decryption. Passwords stored encrypted ("{ALGORITHM}..."),
// need the server's key, which the stand-in does not have; plain passwords come back as they are.
package jeus.security.util;

import jeus.security.base.DecryptionException;

public class EncryptionUtil {

    public static String decryptPassword(String password) throws DecryptionException {
        if (password != null && password.startsWith("{") && password.indexOf('}') > 0) {
            throw new DecryptionException("no key to decrypt a " + password.substring(0, password.indexOf('}') + 1) + " password");
        }
        return password;
    }
}
