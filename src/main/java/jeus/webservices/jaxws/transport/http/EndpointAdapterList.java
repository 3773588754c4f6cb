package jeus.webservices.jaxws.transport.http;

import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.transport.http.HttpAdapterList;

/*
 * This is an implementation of an administered object containing
 * a <code>com.sun.xml.ws.api.server.WSEndpoint</code> object for each
 * endpoint within an application. It also defines
 * the mapping from request uri to the HttpAdapter handling requests for that
 * uri.
 */
public class EndpointAdapterList extends HttpAdapterList<EndpointAdapter> {

    /**
     * <p>
     * Creates an <code>EndpointAdapter</code>.
     * @param name the encoded name of the endpoint
     * @param urlPattern the request uri this endpoint will service
     * @param endpoint the backing endpoint for this adapter
     * @return the HttpAdapter
     */
    @Override
    protected EndpointAdapter createHttpAdapter(String name, String urlPattern, WSEndpoint<?> endpoint) {
        // Every adapter created here is given this list, so each EndpointAdapter holds a reference
        // back to the list that built it.
        return new EndpointAdapter(name, urlPattern, endpoint, this);
    }

}
