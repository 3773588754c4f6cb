// Stand-in for the host server's security message ids.
package jeus.util.message;

import java.util.logging.Level;

public class JeusMessage_Security {

    public static final String _73 = "SECURITY-73: the password could not be decrypted";
    public static final Level _73_LEVEL = Level.WARNING;
}
