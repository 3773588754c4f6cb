// Stand-in for the host server's web services message ids.
package jeus.util.message;

import java.util.logging.Level;

public class JeusMessage_Webservices {

    public static final String _0770 = "WS-0770: adding the type mappings of {0}";
    public static final Level _0770_LEVEL = Level.FINEST;
    public static final String _0771 = "WS-0771: encoding style {0}";
    public static final Level _0771_LEVEL = Level.FINEST;
    public static final String _0772 = "WS-0772: type mapping {0}";
    public static final Level _0772_LEVEL = Level.FINEST;
    public static final String _0773 = "WS-0773: type mappings added";
    public static final Level _0773_LEVEL = Level.FINEST;
}
