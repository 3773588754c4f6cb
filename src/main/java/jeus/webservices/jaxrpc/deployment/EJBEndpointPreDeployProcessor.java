/*
 * Pre-deploy processor for EJB web service endpoints: it hands the EJBWS server type and module to
 * PreDeployProcessor and answers true from redescribe.
 */
package jeus.webservices.jaxrpc.deployment;

import jeus.deploy.JeusDeploymentException;
import jeus.management.j2ee.J2EEModule;
import jeus.webservices.jaxrpc.ServerType;

public class EJBEndpointPreDeployProcessor extends PreDeployProcessor {

    public EJBEndpointPreDeployProcessor(J2EEModule j2eeModule) {
        super(ServerType.EJBWS, j2eeModule);
    }

    @Override
    protected boolean redescribe() throws JeusDeploymentException {
        return true;
    }
}
