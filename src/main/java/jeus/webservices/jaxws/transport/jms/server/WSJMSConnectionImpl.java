/*
 * Adapts a received JMS BytesMessage to the JAX-WS HTTP connection contract so the HTTP endpoint
 * adapter can serve SOAP over JMS. Request headers come from the message's string properties and
 * the body from its bytes. HTTP-only values such as path, query, server name and port return fixed
 * results (null or -1). During handling, the response status, headers and body are collected in
 * fields, which JMSWSTask then reads through getStatus, populateResponseHeaders and getOutput to
 * build the reply. The class is its own WebServiceContextDelegate and reports no principal, roles
 * or addresses.
 */
package jeus.webservices.jaxws.transport.jms.server;

import com.oracle.webservices.api.message.BasePropertySet;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;
import com.sun.xml.ws.transport.Headers;
import com.sun.xml.ws.transport.http.WSHTTPConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.xml.ws.WebServiceException;

public final class WSJMSConnectionImpl extends WSHTTPConnection implements WebServiceContextDelegate{

    /**
     * The incoming message. All request data is read from it, and it supplies the correlation ID
     * and reply-to destination for the reply.
     */
    private final BytesMessage request;
    private Headers requestHeaders;
    private int status;
    private Map<String,List<String>> responseHeaders;
    /**
     * Single-valued copy of the response headers that becomes JMS string properties on the reply.
     * Unlike responseHeaders, it accumulates across setResponseHeaders calls and also holds
     * Content-Type.
     */
    private Map<String,String> jmsResponseHeaders;
    private ByteArrayOutputStream outputStream;

    protected WSJMSConnectionImpl(BytesMessage request) {
        this.request = request;
    }

    protected BytesMessage getRequestMessage() {
        return request;
    }

    /******************************************************************/
    /* WSHTTPConnection methods */
    /******************************************************************/
    public InputStream getInput() throws IOException {
        try {
            // The buffer is sized from the body length cast to int and filled by a single
            // readBytes call.
            byte[] msgBuf = new byte[(int)request.getBodyLength()];
            request.readBytes(msgBuf);
            return new ByteArrayInputStream(msgBuf);
        } catch ( JMSException ex ) {
            ex.printStackTrace();
            // A JMS failure surfaces as an IOException carrying only the message text; the cause
            // itself is only printed.
            throw new IOException(ex.getMessage());
        }
    }

    public OutputStream getOutput() throws IOException{
        if ( outputStream == null ) {
            outputStream = new ByteArrayOutputStream();
        }
        return outputStream;
    }

    public String getPathInfo() {
        return null;
    }

    public String getQueryString() {
        return null;
    }

    public String getRequestHeader(String headerName) {
        try {
            // A missing property yields null, as an absent HTTP header would. JMS errors are
            // rethrown unchecked.
            return request.getStringProperty(headerName);
        } catch ( JMSException ex ) {
            throw new RuntimeException(ex);
        }
    }

    public Map<String, List<String>> getRequestHeaders() {
        // Built once on first use and cached, so later property changes on the message are not
        // seen. Each property name maps to a one-element list holding its string value.
        if ( requestHeaders == null ) {
            requestHeaders = new Headers();
            try {
                Enumeration enums = request.getPropertyNames();
                while (enums.hasMoreElements() ) {
                    String headerName = (String)enums.nextElement();
                    String headerValue = request.getStringProperty(headerName);
                    List<String> values = requestHeaders.get(headerName);
                    if (values == null) {
                        values = new ArrayList<String>();
                        requestHeaders.put(headerName, values);
                    }
                    values.add(headerValue);
                }
            } catch ( JMSException ex ) {
                throw new WebServiceException(ex);
            }
        }
        return requestHeaders;
    }

    public String getRequestMethod() {
        return "JMS";
    }

    public Set<String> getRequestHeaderNames() {
        return getRequestHeaders().keySet();
    }

    public List<String> getRequestHeaderValues(String headerName) {
        return getRequestHeaders().get(headerName);
    }

    public String getRequestURI() {
        // The request URI is taken from the SOAP/JMS target-service property, since there is no
        // URL.
        return getRequestHeader("SOAPJMS_targetService");
    }

    public String getRequestScheme() {
        return "jms";
    }

    public String getServerName() {
        return null;
    }

    public int getServerPort() {
        return -1;
    }

    public void setResponseHeader(String name, List<String> values) {
        // Goes through setResponseHeaders, so the previous responseHeaders map is replaced by this
        // single entry while the JMS copy keeps the headers set earlier.
        setResponseHeaders(Collections.singletonMap(name, values));
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, List<String>> headers) {
        responseHeaders = headers;
        // A null map clears responseHeaders but leaves any JMS copy already collected.
        if ( headers == null ) {
            return;
        }
        if ( jmsResponseHeaders == null ) {
            jmsResponseHeaders = new HashMap<String,String>();
        }
        for ( Map.Entry<String,List<String>> entry : headers.entrySet() ) {
            String name = entry.getKey();
            // Content-Type and Content-Length are skipped here. Content-Type reaches the reply
            // only through setContentTypeResponseHeader.
            if ( name.equalsIgnoreCase("Content-Type") ||
             name.equalsIgnoreCase("Content-Length") ) {
                continue; // ignore
            }

            // A JMS property holds one string, so later values overwrite earlier ones: X-A=[a, b]
            // ends as X-A=b.
            for ( String value : entry.getValue() ) {
                jmsResponseHeaders.put(name, value);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public WebServiceContextDelegate getWebServiceContextDelegate() {
        return this;
    }

    public boolean isSecure() {
        return false;
    }

    public void setContentTypeResponseHeader(String value) {
        if ( jmsResponseHeaders == null ) {
            jmsResponseHeaders = new HashMap<String,String>();
        }
        jmsResponseHeaders.put("Content-Type", value);
    }

    /**
     * The property map is built once by parse from this class and is shared by all instances.
     */
    private static final BasePropertySet.PropertyMap model = parse(WSJMSConnectionImpl.class);

    protected BasePropertySet.PropertyMap getPropertyMap() {
        return model;
    }


    /******************************************************************/
    /* WebServiceContextDelegate methods */
    /******************************************************************/
    public String getEPRAddress(Packet request, WSEndpoint endpoint) {
        return null;
    }

    public Principal getUserPrincipal(Packet request) {
        return null;
    }



    public String getWSDLAddress(Packet request, WSEndpoint endpoint) {
        return null;
    }

    public boolean isUserInRole(Packet request, String role) {
        return false;
    }

    protected void populateResponseHeaders(Message message) throws JMSException {
        // Creating an empty map lets the reply be sent with no headers when none were set.
        if ( jmsResponseHeaders == null ) {
            jmsResponseHeaders = new HashMap<String,String>();
        }
        for ( Map.Entry<String,String> entry : jmsResponseHeaders.entrySet() ) {
            message.setStringProperty(entry.getKey(),entry.getValue());
        }
    }
}
