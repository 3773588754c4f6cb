package jeus.webservices.jaxws.transport.jms;

/**
 * Names shared by the JMS transport's client and server sides.
 */
public final class JMSConstants {

    /** Int property of a reply message: the HTTP-like status of the answer (202 never gets a reply). */
    public static final String RESPONSE_STATUS_PROPERTY = "SOAPJMS_responseStatus";

    private JMSConstants() {
    }
}
