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
    public static final String _0570 = "WS-0570: generating the client stubs of the EJB module";
    public static final Level _0570_LEVEL = Level.FINE;
    public static final String _0571 = "WS-0571: service-refs {0}";
    public static final Level _0571_LEVEL = Level.FINE;
    public static final String _0572 = "WS-0572: class loader {0}";
    public static final Level _0572_LEVEL = Level.FINE;
    public static final String _0573 = "WS-0573: client stubs generated";
    public static final Level _0573_LEVEL = Level.FINE;
    public static final String _0580 = "WS-0580: service-ref {0} bound (class loader {1})";
    public static final Level _0580_LEVEL = Level.FINE;
    public static final String _0581 = "WS-0581: {0} bound to {1}";
    public static final Level _0581_LEVEL = Level.FINE;
}
