// Stand-in for the host server's failure on a wrong annotation.
package jeus.deploy;

public class InvalidAnnotationException extends JeusDeploymentException {

    public InvalidAnnotationException() {
        super("invalid annotation");
    }

    public InvalidAnnotationException(String message) {
        super(message);
    }
}
