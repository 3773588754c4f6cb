package jeus.webservices.deploy.service;

import java.io.IOException;

/**
 * Knows where the server answers HTTP, for the addresses written into published WSDLs.
 */
public class WsdlPublisher {

    /** The web engine's setting for its HTTP port. */
    public static final String HTTP_PORT_PROPERTY = "jeus.servlet.engine.port";

    /** @return the HTTP port of the server's web engine */
    public static int[] getHttpPort() throws IOException {
        String port = System.getProperty(HTTP_PORT_PROPERTY);
        if (port == null) {
            throw new IOException("the HTTP port of the web engine is not set (" + HTTP_PORT_PROPERTY + ")");
        }
        return new int[] { Integer.parseInt(port.trim()) };
    }
}
