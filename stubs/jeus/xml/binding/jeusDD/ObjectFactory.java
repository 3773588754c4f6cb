// Stand-in for the host server's JAXB registry of its own descriptors' root elements.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(name = "web-services-config")
    public JAXBElement<WebServicesConfigType> createWebServicesConfig(WebServicesConfigType value) {
        return new JAXBElement<WebServicesConfigType>(new QName("web-services-config"), WebServicesConfigType.class, value);
    }

    @XmlElementDecl(name = "jeus-webservices-dd")
    public JAXBElement<JeusWebservicesDdType> createJeusWebservicesDd(JeusWebservicesDdType value) {
        return new JAXBElement<JeusWebservicesDdType>(new QName("jeus-webservices-dd"), JeusWebservicesDdType.class, value);
    }

    /** Makes the type known to the context: the host reads it as part of other descriptors. */
    public ServiceClientType createServiceClientType() {
        return new ServiceClientType();
    }

    public SecurityType createSecurityType() {
        return new SecurityType();
    }

    public WebserviceSecurityType createWebserviceSecurityType() {
        return new WebserviceSecurityType();
    }

    @XmlElementDecl(name = "jeus-client-dd")
    public JAXBElement<JeusClientDdType> createJeusClientDd(JeusClientDdType value) {
        return new JAXBElement<JeusClientDdType>(new QName("jeus-client-dd"), JeusClientDdType.class, value);
    }

    @XmlElementDecl(name = "jeus-ejb-dd")
    public JAXBElement<JeusEjbDdType> createJeusEjbDd(JeusEjbDdType value) {
        return new JAXBElement<JeusEjbDdType>(new QName("jeus-ejb-dd"), JeusEjbDdType.class, value);
    }

    @XmlElementDecl(name = "jeus-web-dd")
    public JAXBElement<ContextType> createJeusWebDd(ContextType value) {
        return new JAXBElement<ContextType>(new QName("jeus-web-dd"), ContextType.class, value);
    }
}
