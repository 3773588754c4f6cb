package jeus.webservices.jaxws.transport.http;

import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.transport.http.HttpAdapter;
import com.sun.xml.ws.transport.http.HttpAdapterList;

import jeus.webservices.jaxws.api.JMSWebServiceFeature;
import jeus.webservices.jaxws.transport.jms.server.JMSAdapter;

/**
 * The HTTP adapter of one deployed endpoint. When the endpoint's binding carries a
 * {@link JMSWebServiceFeature}, it is also served over JMS through its {@link JMSAdapter}.
 */
public class EndpointAdapter extends HttpAdapter {

    /** The encoded name of the endpoint. */
    public final String name;

    private final JMSAdapter jmsAdapter;

    public EndpointAdapter(String name, String urlPattern, WSEndpoint endpoint, HttpAdapterList<? extends HttpAdapter> owner) {
        super(endpoint, owner, urlPattern);
        this.name = name;
        JMSWebServiceFeature jms = endpoint.getBinding().getFeature(JMSWebServiceFeature.class);
        jmsAdapter = jms != null && jms.isEnabled() ? new JMSAdapter(this, jms) : null;
    }

    /** @return the endpoint's JMS transport, or null when it is served over HTTP only */
    public JMSAdapter getJMSAdapter() {
        return jmsAdapter;
    }
}
