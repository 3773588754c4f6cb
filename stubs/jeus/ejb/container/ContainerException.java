// Stand-in for the host EJB container's failure.
package jeus.ejb.container;

public class ContainerException extends Exception {

    public ContainerException(String message) {
        super(message);
    }

    public ContainerException(String message, Throwable cause) {
        super(message, cause);
    }
}
