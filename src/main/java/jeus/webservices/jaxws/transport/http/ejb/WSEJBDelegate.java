package jeus.webservices.jaxws.transport.http.ejb;

import java.util.List;

import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.servlet.WSServletDelegate;

/**
 * Serves the requests of EJB endpoints, as the servlet delegate serves web module endpoints: the
 * host's web engine hands them over with their context path set to the endpoints' context.
 */
public class WSEJBDelegate extends WSServletDelegate {

    public WSEJBDelegate(List<EndpointAdapter> adapters) {
        super(adapters, null);
    }
}
