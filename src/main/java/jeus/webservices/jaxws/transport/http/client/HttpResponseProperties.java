package jeus.webservices.jaxws.transport.http.client;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.PropertySet;

import java.util.List;
import java.util.Map;

import javax.xml.ws.handler.MessageContext;

/**
 *
 *  Exposes the HTTP response headers and status code of a
 *  {@code HttpClientTransport} as properties.
 *
 */
final class HttpResponseProperties extends PropertySet {
    /**
     * Connection from which we will read headers.
     */
    private final HttpClientTransport deferedCon;

    public HttpResponseProperties(@NotNull HttpClientTransport con) {
        this.deferedCon = con;
    }

    @Property(MessageContext.HTTP_RESPONSE_HEADERS)
    public Map<String, List<String>> getResponseHeaders() {
        // Headers are read from the transport on every lookup, not at construction, so they show
        // the connection's state at the time of the call.
        return deferedCon.getHeaders();
    }

    @Property(MessageContext.HTTP_RESPONSE_CODE)
    public int getResponseCode() {
        return deferedCon.statusCode;
    }

    @Override
    protected PropertyMap getPropertyMap() {
        return model;
    }

    private static final PropertyMap model;

    static {
        // The property map is built once per class from the @Property methods and shared by every
        // instance.
        model = parse(HttpResponseProperties.class);
    }

}
