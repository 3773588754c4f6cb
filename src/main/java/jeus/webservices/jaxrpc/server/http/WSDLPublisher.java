package jeus.webservices.jaxrpc.server.http;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;

import org.w3c.dom.Document;

/**
 * The RI's WSDL publisher (a WSDL with its endpoint addresses fixed by a stylesheet), with a
 * namespace-aware reader of the documents it publishes.
 */
public class WSDLPublisher extends com.sun.xml.rpc.server.http.WSDLPublisher {

    public WSDLPublisher(ServletContext servletContext, JAXRPCRuntimeInfo jaxrpcInfo) {
        super(servletContext, jaxrpcInfo);
    }

    /** Reads a WSDL or schema document. */
    protected Document newDocument(String systemId) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(systemId);
    }
}
