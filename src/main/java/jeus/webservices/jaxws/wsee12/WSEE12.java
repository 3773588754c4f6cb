package jeus.webservices.jaxws.wsee12;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.server.SDDocumentSource;

import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.JeusDeploymentException;
import jeus.xml.binding.j2ee.HandlerChainsType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.ServiceImplBeanType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.j2ee.XsdStringType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

/**
 * Reads the Java EE web services descriptors (webservices.xml and jeus-webservices-dd.xml) of a
 * module for one implementor at a time: linkWebservicesDD picks the port component that names it,
 * and the getters answer for that port component (null when none was linked).
 */
public class WSEE12 {

    private WebservicesType webservicesDD;
    private JeusWebservicesDdType jeusWebservicesDD;
    private WebserviceDescriptionType description;
    private PortComponentType portComponent;
    private PortType jeusPort;
    private SDDocumentSource sdDocumentSource;

    public void setWebservicesDD(WebservicesType webservicesDD) {
        this.webservicesDD = webservicesDD;
    }

    public void setJeusWebservicesDD(JeusWebservicesDdType jeusWebservicesDD) {
        this.jeusWebservicesDD = jeusWebservicesDD;
    }

    /**
     * Links the port component whose service-impl-bean names the servlet or EJB.
     *
     * @return whether webservices.xml has one
     */
    public boolean linkWebservicesDD(String beanName) {
        description = null;
        portComponent = null;
        if (webservicesDD == null) {
            return false;
        }
        for (WebserviceDescriptionType desc : webservicesDD.getWebserviceDescription()) {
            for (PortComponentType port : desc.getPortComponent()) {
                ServiceImplBeanType bean = port.getServiceImplBean();
                if (bean != null && (names(bean.getServletLink(), beanName) || names(bean.getEjbLink(), beanName))) {
                    description = desc;
                    portComponent = port;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean names(XsdStringType link, String name) {
        return link != null && name != null && name.equals(link.getValue());
    }

    /** @return whether jeus-webservices-dd.xml has a port of that port component name */
    public boolean linkJeusWebservicesDD(String portComponentName) {
        jeusPort = null;
        if (jeusWebservicesDD != null) {
            for (ServiceType service : jeusWebservicesDD.getService()) {
                for (PortType port : service.getPort()) {
                    if (portComponentName != null && portComponentName.equals(port.getPortComponentName())) {
                        jeusPort = port;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The context path of the module's EJB endpoints (ejb-context-path), or null. */
    public String getEJBContextPath() {
        return jeusWebservicesDD == null ? null : jeusWebservicesDD.getEjbContextPath();
    }

    /** The URL of the linked EJB endpoint within its context (ejb-endpoint-url), or null. */
    public String getEJBEndpointURL() {
        return jeusPort == null ? null : jeusPort.getEjbEndpointUrl();
    }

    /** Whether the linked EJB endpoint must be reached over a secure connection. */
    public boolean isSetEJBTransportGuarantee() {
        return jeusPort != null && jeusPort.isSetEjbTransportGuarantee();
    }

    public String getPortComponentName() {
        return portComponent == null || portComponent.getPortComponentName() == null ? null
                : portComponent.getPortComponentName().getValue();
    }

    public String getWsdlFile() {
        return description == null || description.getWsdlFile() == null ? null : description.getWsdlFile().getValue();
    }

    public void setSDDocumentSource(SDDocumentSource sdDocumentSource) {
        this.sdDocumentSource = sdDocumentSource;
    }

    public QName getWSDLService() {
        return portComponent == null || portComponent.getWsdlService() == null ? null : portComponent.getWsdlService().getValue();
    }

    public QName getWSDLPort() {
        return portComponent == null || portComponent.getWsdlPort() == null ? null : portComponent.getWsdlPort().getValue();
    }

    /** @return "true" or "false" when the port component sets enable-mtom, else null */
    public String getEnableMTOM() {
        return portComponent == null || portComponent.getEnableMtom() == null ? null
                : String.valueOf(portComponent.getEnableMtom().isValue());
    }

    /** @return the protocol-binding token or URI of the port component, or null */
    public String getProtocolBinding() {
        return portComponent == null ? null : portComponent.getProtocolBinding();
    }

    /**
     * Puts the handlers the port component declares (handler-chains, or the handler elements of
     * the older schema) on the binding, and their SOAP roles on a SOAP binding.
     *
     * @return false when the port component declares no handler
     */
    public boolean setHandlersAndRoles(NamingEnvironment namingEnvironment, ClassLoader classLoader, WSBinding binding,
            QName serviceName, QName portName) throws JeusDeploymentException {
        if (portComponent == null) {
            return false;
        }
        List<PortComponentHandlerType> declared = new ArrayList<PortComponentHandlerType>(portComponent.getHandler());
        HandlerChainsType chains = portComponent.getHandlerChains();
        if (chains != null) {
            for (HandlerChainsType.HandlerChain chain : chains.getHandlerChain()) {
                declared.addAll(chain.getHandler());
            }
        }
        if (declared.isEmpty()) {
            return false;
        }
        List<Handler> handlers = new ArrayList<Handler>();
        Set<String> roles = new HashSet<String>();
        for (PortComponentHandlerType handler : declared) {
            try {
                handlers.add((Handler) classLoader.loadClass(handler.getHandlerClass().getValue()).newInstance());
            } catch (Exception e) {
                throw new JeusDeploymentException("cannot create the handler " + handler.getHandlerClass().getValue(), e);
            }
            for (String role : handler.getSoapRole()) {
                roles.add(role.trim());
            }
        }
        binding.setHandlerChain(handlers);
        if (binding instanceof SOAPBinding) {
            ((SOAPBinding) binding).setRoles(roles);
        }
        return true;
    }
}
