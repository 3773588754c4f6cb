/*
 * Adapts one servlet request and response to the JAX-WS runtime's HTTP connection, so the runtime
 * reads the body and headers and writes the status, headers and body through the servlet API. The
 * same object is also its own WebServiceContextDelegate: it answers principal and role questions
 * from the servlet request, and it builds endpoint addresses from the request's base address,
 * asking the adapter's owner for a resolver and falling back to the adapter's URL pattern. One
 * property map, parsed once from the @Property getters, is shared by every instance. The status is
 * kept in a field, so getStatus reports only what setStatus was given.
 */
package jeus.webservices.jaxws.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.handler.MessageContext;

import com.oracle.webservices.api.message.BasePropertySet;
import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.PortAddressResolver;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;
import com.sun.xml.ws.transport.Headers;
import com.sun.xml.ws.transport.http.WSHTTPConnection;

/**
 * One HTTP exchange of a servlet request and response, as the JAX-WS runtime sees it. The servlet
 * request, response and context are exposed as the MessageContext properties of the call.
 */
public class WSHTTPConnectionImpl extends WSHTTPConnection implements WebServiceContextDelegate {

    private static final PropertyMap model = parse(WSHTTPConnectionImpl.class);

    private final EndpointAdapter adapter;
    private final ServletContext context;
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    /**
     * The last status given to setStatus; it stays 0 until then, because it is never read back
     * from the response.
     */
    private int status;

    public WSHTTPConnectionImpl(@NotNull EndpointAdapter adapter, ServletContext context,
            HttpServletRequest request, HttpServletResponse response) {
        this.adapter = adapter;
        this.context = context;
        this.request = request;
        this.response = response;
    }

    /** @return scheme, host, port and context path of the request, e.g. http://host:8088/app */
    public static String getBaseAddress(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath();
    }

    @Property(MessageContext.SERVLET_REQUEST)
    public HttpServletRequest getRequest() {
        return request;
    }

    @Property(MessageContext.SERVLET_RESPONSE)
    public HttpServletResponse getResponse() {
        return response;
    }

    @Property(MessageContext.SERVLET_CONTEXT)
    public ServletContext getContext() {
        return context;
    }

    protected BasePropertySet.PropertyMap getPropertyMap() {
        return model;
    }

    public void setResponseHeaders(Map<String, List<String>> headers) {
        // A null map means there are no headers to set. Each entry goes through setResponseHeader,
        // so Content-Type and Content-Length entries are dropped there.
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            setResponseHeader(entry.getKey(), entry.getValue());
        }
    }

    public void setResponseHeader(String name, List<String> values) {
        // These two are written only through setContentTypeResponseHeader and
        // setContentLengthResponseHeader. The match ignores case, so "content-type" is dropped
        // too.
        if (name.equalsIgnoreCase("Content-Type") || name.equalsIgnoreCase("Content-Length")) {
            return;
        }
        // The first value replaces any header of that name already on the response, and later
        // values are added, so ["a", "b"] leaves exactly a and b. An empty list leaves an existing
        // header as it is.
        boolean first = true;
        for (String value : values) {
            if (first) {
                response.setHeader(name, value);
                first = false;
            } else {
                response.addHeader(name, value);
            }
        }
    }

    public void setContentTypeResponseHeader(String value) {
        response.setContentType(value);
    }

    public void setContentLengthResponseHeader(int value) {
        response.setContentLength(value);
    }

    public void setStatus(int status) {
        // Kept so that getStatus can report it without asking the response.
        this.status = status;
        response.setStatus(status);
    }

    public int getStatus() {
        return status;
    }

    public InputStream getInput() throws IOException {
        return request.getInputStream();
    }

    public OutputStream getOutput() throws IOException {
        return response.getOutputStream();
    }

    public WebServiceContextDelegate getWebServiceContextDelegate() {
        return this;
    }

    public String getRequestMethod() {
        return request.getMethod();
    }

    public Map<String, List<String>> getRequestHeaders() {
        // Each call builds a new map, copying every request header name with all its values, so
        // changes to the result never reach the request.
        Headers headers = new Headers();
        for (Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            headers.put(name, Collections.list(request.getHeaders(name)));
        }
        return headers;
    }

    public Set<String> getRequestHeaderNames() {
        // Builds the whole header map only to return its names.
        return getRequestHeaders().keySet();
    }

    public Map<String, List<String>> getResponseHeaders() {
        Headers headers = new Headers();
        // The header collections from the response are copied into new lists, so the map is a
        // snapshot taken at the time of the call.
        for (String name : response.getHeaderNames()) {
            headers.put(name, new ArrayList<String>(response.getHeaders(name)));
        }
        return headers;
    }

    public String getRequestHeader(String headerName) {
        return request.getHeader(headerName);
    }

    public List<String> getRequestHeaderValues(String headerName) {
        return Collections.list(request.getHeaders(headerName));
    }

    public String getQueryString() {
        return request.getQueryString();
    }

    public String getPathInfo() {
        return request.getPathInfo();
    }

    public String getRequestURI() {
        return request.getRequestURI();
    }

    public String getRequestScheme() {
        return request.getScheme();
    }

    public String getServerName() {
        return request.getServerName();
    }

    public int getServerPort() {
        return request.getServerPort();
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    public String getBaseAddress() {
        return getBaseAddress(request);
    }

    public boolean isSecure() {
        return request.isSecure();
    }

    public Principal getUserPrincipal() {
        return request.getUserPrincipal();
    }

    public boolean isUserInRole(String role) {
        return request.isUserInRole(role);
    }

    public Object getRequestAttribute(String key) {
        return request.getAttribute(key);
    }

    public String getProtocol() {
        return request.getProtocol();
    }

    /* WebServiceContextDelegate */

    public Principal getUserPrincipal(Packet packet) {
        // The packet is ignored; the answer always comes from this connection's servlet request.
        return request.getUserPrincipal();
    }

    public boolean isUserInRole(Packet packet, String role) {
        return request.isUserInRole(role);
    }

    public String getEPRAddress(Packet packet, WSEndpoint endpoint) {
        // The resolver is rooted at this request's base address and the endpoint's implementation
        // class; it is then asked for the address of the endpoint's service and of its port's
        // local name.
        PortAddressResolver resolver = adapter.owner.createPortAddressResolver(getBaseAddress(),
                endpoint.getImplementationClass());
        String address = resolver.getAddressFor(endpoint.getServiceName(), endpoint.getPortName().getLocalPart());
        return address != null ? address : getBaseAddress() + adapter.urlPattern;
    }

    public String getWSDLAddress(Packet packet, WSEndpoint endpoint) {
        // Appends the query to the endpoint address, e.g. ".../app/hello" becomes
        // ".../app/hello?wsdl".
        return getEPRAddress(packet, endpoint) + "?wsdl";
    }
}
