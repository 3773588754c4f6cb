// Stand-in for the host EJB container's deployment failure.
package jeus.ejb;

import jeus.deploy.JeusDeploymentException;

public class EJBDeploymentException extends JeusDeploymentException {

    public EJBDeploymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
