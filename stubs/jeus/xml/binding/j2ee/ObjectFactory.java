// Stand-in for the host server's JAXB registry of the Java EE descriptors' root elements.
package jeus.xml.binding.j2ee;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    static final java.lang.String NS = "http://java.sun.com/xml/ns/javaee";

    @XmlElementDecl(namespace = NS, name = "web-app")
    public JAXBElement<WebAppType> createWebApp(WebAppType value) {
        return new JAXBElement<WebAppType>(new QName(NS, "web-app"), WebAppType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "application")
    public JAXBElement<ApplicationType> createApplication(ApplicationType value) {
        return new JAXBElement<ApplicationType>(new QName(NS, "application"), ApplicationType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "application-client")
    public JAXBElement<ApplicationClientType> createApplicationClient(ApplicationClientType value) {
        return new JAXBElement<ApplicationClientType>(new QName(NS, "application-client"), ApplicationClientType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "ejb-jar")
    public JAXBElement<EjbJarType> createEjbJar(EjbJarType value) {
        return new JAXBElement<EjbJarType>(new QName(NS, "ejb-jar"), EjbJarType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "webservices")
    public JAXBElement<WebservicesType> createWebservices(WebservicesType value) {
        return new JAXBElement<WebservicesType>(new QName(NS, "webservices"), WebservicesType.class, value);
    }

    /** Makes the type known to the context: the host reads it as part of other descriptors. */
    public ServiceRefType createServiceRefType() {
        return new ServiceRefType();
    }
}
