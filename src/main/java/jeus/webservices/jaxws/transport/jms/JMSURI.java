package jeus.webservices.jaxws.transport.jms;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.WebServiceException;

/**
 * The address of an endpoint served over JMS:
 * <pre>jms:jndi:&lt;destination JNDI name&gt;?jndiConnectionFactoryName=&lt;connection factory JNDI name&gt;&amp;targetService=&lt;target service&gt;</pre>
 * for example {@code jms:jndi:jms/requests?jndiConnectionFactoryName=jms/cf&targetService=/app/HelloService}.
 * The target service is the context path and URL pattern of the endpoint in its web module, which
 * the server's listener selects its messages by.
 */
public class JMSURI {

    private final String destinationName;
    private final String connectionFactoryName;
    private final String targetService;

    public JMSURI(URI uri) {
        String text = uri.toString();
        if (!text.startsWith("jms:jndi:")) {
            throw new WebServiceException("not a jms:jndi: address: " + text);
        }
        int query = text.indexOf('?');
        destinationName = decode(query < 0 ? text.substring(9) : text.substring(9, query));
        Map<String, String> parameters = new HashMap<String, String>();
        if (query >= 0) {
            for (String pair : text.substring(query + 1).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), decode(pair.substring(equals + 1)));
                }
            }
        }
        connectionFactoryName = parameters.get("jndiConnectionFactoryName");
        targetService = parameters.get("targetService");
        if (connectionFactoryName == null || targetService == null) {
            throw new WebServiceException("jndiConnectionFactoryName and targetService are required: " + text);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getConnectionFactoryName() {
        return connectionFactoryName;
    }

    public String getTargetService() {
        return targetService;
    }
}
