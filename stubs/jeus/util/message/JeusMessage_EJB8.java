// Stand-in for the host EJB container's message ids of web service deployment.
package jeus.util.message;

import java.util.logging.Level;

public class JeusMessage_EJB8 {

    public static final String _5117 = "EJB-5117: generating the web service endpoints of the module";
    public static final Level _5117_LEVEL = Level.FINE;
    public static final String _5118 = "EJB-5118: web service endpoints generated";
    public static final Level _5118_LEVEL = Level.FINE;
    public static final String _5120 = "EJB-5120: reading the web services descriptors";
    public static final Level _5120_LEVEL = Level.FINE;
    public static final String _5121 = "EJB-5121: web services descriptors read";
    public static final Level _5121_LEVEL = Level.FINE;
    public static final String _5122 = "EJB-5122: the web services descriptors cannot be read";
    public static final Level _5122_LEVEL = Level.WARNING;
}
