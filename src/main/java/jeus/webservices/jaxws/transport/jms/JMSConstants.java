package jeus.webservices.jaxws.transport.jms;

/**
 * Names shared by the JMS transport's client and server sides.
 */
public final class JMSConstants {

    /** Int property of a reply message: the HTTP-like status of the answer (202 never gets a reply). */
    public static final String RESPONSE_STATUS_PROPERTY = "SOAPJMS_responseStatus";

    /**
     * Request context property: a Map of String to String whose entries go out as string
     * properties of the request message, with the transport's own headers added to it.
     */
    public static final String REQUEST_HEADERS_PROPERTY = "jeus.webservices.jaxws.transport.jms.requestHeaders";

    private JMSConstants() {
    }
}
