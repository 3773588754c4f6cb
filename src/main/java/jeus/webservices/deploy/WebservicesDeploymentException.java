package jeus.webservices.deploy;

/**
 * A web services deployment step failed (an unchecked exception: the deployers report it to the
 * server as is).
 */
public class WebservicesDeploymentException extends RuntimeException {

    public WebservicesDeploymentException(String message) {
        super(message);
    }

    public WebservicesDeploymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
