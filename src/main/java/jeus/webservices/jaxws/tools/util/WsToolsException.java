package jeus.webservices.jaxws.tools.util;

/**
 * Thrown by the wsgen/wsimport front ends when an option or the policy configuration is wrong.
 */
public class WsToolsException extends Exception {

    public WsToolsException(String message) {
        super(message);
    }
}
