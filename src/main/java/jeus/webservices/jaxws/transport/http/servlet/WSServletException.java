package jeus.webservices.jaxws.transport.http.servlet;

import javax.xml.ws.WebServiceException;

/**
 * A failure of the JAX-WS servlet transport, with the key of what failed.
 */
public class WSServletException extends WebServiceException {

    public WSServletException(String key, Throwable cause) {
        super(key + ": " + cause, cause);
    }
}
