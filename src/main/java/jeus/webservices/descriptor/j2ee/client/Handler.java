package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A JAX-RPC handler of a service-ref: its class, init-params, SOAP headers and roles, and the ports
 * it applies to (all ports when the list is empty).
 */
public class Handler implements Serializable {

    private String handlerName;
    private String handlerClass;
    private final List<InitParam> initParams = new ArrayList<InitParam>();
    private final List<QName> soapHeaders = new ArrayList<QName>();
    private final List<String> soapRoles = new ArrayList<String>();
    private final List<String> portNames = new ArrayList<String>();

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(String handlerClass) {
        this.handlerClass = handlerClass;
    }

    public List<InitParam> getInitParams() {
        return initParams;
    }

    public List<QName> getSoapHeaders() {
        return soapHeaders;
    }

    public List<String> getSoapRoles() {
        return soapRoles;
    }

    public List<String> getPortNames() {
        return portNames;
    }
}
