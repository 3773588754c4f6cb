// Stand-in for the host EJB container's message ids.
package jeus.util.message;

import java.util.logging.Level;

public class JeusMessage_EJB7 {

    public static final String _4664 = "EJB-4664: the web service endpoint of the bean is registered";
    public static final Level _4664_LEVEL = Level.FINE;
    public static final String _4667 = "EJB-4667: the web service endpoint of the bean cannot be registered";
    public static final Level _4667_LEVEL = Level.WARNING;
}
