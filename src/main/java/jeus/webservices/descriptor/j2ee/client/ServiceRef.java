/*
 * Plain serialisable holder of one service-ref; scalar parts are set through setters, while the
 * port-component-refs and handlers lists are created with the object and never replaced.
 */
package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A service-ref as the JAX-RPC client runtime needs it, serialised into the reference the server
 * binds for it.
 */
public class ServiceRef implements Serializable {

    private String serviceRefName;
    private String serviceInterface;
    private String wsdlFile;
    private String jaxrpcMappingFile;
    /**
     * The QName of the WSDL service the ref uses, kept apart from the WSDL file's location.
     */
    private QName serviceQName;
    /**
     * The getters return these live lists, so callers add entries to them directly rather than
     * through setters; a new ref starts with both lists empty.
     */
    private final List<PortComponentRef> portComponentRefs = new ArrayList<PortComponentRef>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    public String getServiceRefName() {
        return serviceRefName;
    }

    public void setServiceRefName(String serviceRefName) {
        this.serviceRefName = serviceRefName;
    }

    public String getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public String getWsdlFile() {
        return wsdlFile;
    }

    public void setWsdlFile(String wsdlFile) {
        this.wsdlFile = wsdlFile;
    }

    public String getJaxrpcMappingFile() {
        return jaxrpcMappingFile;
    }

    public void setJaxrpcMappingFile(String jaxrpcMappingFile) {
        this.jaxrpcMappingFile = jaxrpcMappingFile;
    }

    public QName getServiceQName() {
        return serviceQName;
    }

    public void setServiceQName(QName serviceQName) {
        this.serviceQName = serviceQName;
    }

    public List<PortComponentRef> getPortComponentRefs() {
        return portComponentRefs;
    }

    public List<Handler> getHandlers() {
        return handlers;
    }
}
