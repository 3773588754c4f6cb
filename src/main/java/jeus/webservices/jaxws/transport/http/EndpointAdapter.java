package jeus.webservices.jaxws.transport.http;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.xml.ws.WebServiceException;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.Adapter;
import com.sun.xml.ws.api.server.TransportBackChannel;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;
import com.sun.xml.ws.util.Pool;
import com.sun.xml.ws.transport.http.HttpAdapter;
import com.sun.xml.ws.transport.http.HttpAdapterList;

import jeus.webservices.jaxws.api.JMSWebServiceFeature;
import jeus.webservices.jaxws.server.ejb.EJBEndpointInvoker;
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

    private EJBEndpointInvoker ejbEndpointInvoker;

    /**
     * Serves the endpoint of an EJB: each request goes through the invoker, which calls the bean's
     * container with the endpoint's pipe head, instead of straight to the pipe head.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setEJBEndpointInvoker(final EJBEndpointInvoker invoker) {
        this.ejbEndpointInvoker = invoker;
        pool = new Pool() {
            protected Object create() {
                // HttpAdapter's toolkit type is package-private, so createToolkit can be neither
                // overridden nor called by name here; the toolkit and its final pipe head are
                // reached by reflection.
                try {
                    Method createToolkit = HttpAdapter.class.getDeclaredMethod("createToolkit");
                    createToolkit.setAccessible(true);
                    Object toolkit = createToolkit.invoke(EndpointAdapter.this);
                    Field head = Adapter.Toolkit.class.getField("head");
                    head.setAccessible(true);
                    final WSEndpoint.PipeHead endpointHead = (WSEndpoint.PipeHead) head.get(toolkit);
                    head.set(toolkit, new WSEndpoint.PipeHead() {
                        public Packet process(Packet request, WebServiceContextDelegate wscd, TransportBackChannel tbc) {
                            try {
                                return invoker.invoke(endpointHead, request, wscd, tbc);
                            } catch (RuntimeException e) {
                                throw e;
                            } catch (Exception e) {
                                throw new WebServiceException(e);
                            }
                        }
                    });
                    return toolkit;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public EJBEndpointInvoker getEJBEndpointInvoker() {
        return ejbEndpointInvoker;
    }

    /** @return the endpoint's JMS transport, or null when it is served over HTTP only */
    public JMSAdapter getJMSAdapter() {
        return jmsAdapter;
    }
}
