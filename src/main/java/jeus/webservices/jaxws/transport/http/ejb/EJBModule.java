/*
 * Server module wrapper for an EJB module that also holds a mutable list of its stateless session
 * bean containers, filled by EJBContainer and iterated by EJBEndpointDeploymentProcessor.
 */
package jeus.webservices.jaxws.transport.http.ejb;

import java.util.ArrayList;
import java.util.List;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.management.j2ee.J2EEModule;
import jeus.webservices.jaxws.api.server.ServerModule;

public class EJBModule extends ServerModule {
    private final List<StatelessSessionContainer> statelessSessionContainers = new ArrayList<>();

    public EJBModule(J2EEModule module) {
        super(module);
    }
    
    public List<StatelessSessionContainer> getStatelessSessionContainers() {
        return statelessSessionContainers;
    }
}
