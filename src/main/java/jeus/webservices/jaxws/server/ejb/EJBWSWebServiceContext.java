/*
 * Forwards every WSWebServiceContext call to a replaceable delegate, so one object injected into a
 * bean can serve contexts that change later through setWSWebServiceContext. The no-argument
 * constructor leaves the delegate null. Until one is set, each call throws NullPointerException.
 */
package jeus.webservices.jaxws.server.ejb;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WSWebServiceContext;

import java.security.Principal;

import javax.xml.ws.EndpointReference;
import javax.xml.ws.handler.MessageContext;

import org.w3c.dom.Element;

public class EJBWSWebServiceContext implements WSWebServiceContext {
    private WSWebServiceContext wsWebServiceContext;

    public EJBWSWebServiceContext() {
    }

    public EJBWSWebServiceContext(WSWebServiceContext wsWebServiceContext) {
        this.wsWebServiceContext = wsWebServiceContext;
    }

    /**
     * Replacing the delegate affects every holder of this wrapper at once, and no reference to the
     * old delegate is kept.
     */
    public void setWSWebServiceContext(WSWebServiceContext wsWebServiceContext) {
        this.wsWebServiceContext = wsWebServiceContext;
    }

    public Packet getRequestPacket() {
        return wsWebServiceContext.getRequestPacket();
    }

    public <T extends EndpointReference> T getEndpointReference(Class<T> clazz, Element... referenceParameters) {
        return wsWebServiceContext.getEndpointReference(clazz, referenceParameters);
    }

    public EndpointReference getEndpointReference(Element... referenceParameters) {
        return wsWebServiceContext.getEndpointReference(referenceParameters);
    }

    public MessageContext getMessageContext() {
        return wsWebServiceContext.getMessageContext();
    }

    public Principal getUserPrincipal() {
        return wsWebServiceContext.getUserPrincipal();
    }

    public boolean isUserInRole(String role) {
        return wsWebServiceContext.isUserInRole(role);
    }
}
