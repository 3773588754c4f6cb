/*
 * Looks at each service-ref of an application client, web or EJB module. When the jeus DD has no
 * service-client with a matching ref name, an investigator built on the archive records a
 * generated entry for it. These entries are then appended to the existing client DD, or become
 * that DD when there is none. Client and web modules share one WebPortInvestigator path, while EJB
 * modules use an EjbPortInvestigator keyed by session bean name and add a jeus bean entry when one
 * is needed.
 */
package jeus.webservices.deploy.service;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.webservices.descriptor.jeusdd.client.EjbPortInvestigator;
import jeus.webservices.descriptor.jeusdd.client.Investigator;
import jeus.webservices.descriptor.jeusdd.client.WebPortInvestigator;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * Builds the client DD entries (service-clients) of a module's service-refs that have none, from
 * the refs and their WSDLs, into the module's jeus DD binding it is handed.
 */
public class ServiceClientDDInitializer {

    /**
     * Matches on the service-ref name only. A null client DD has no entries, so every ref counts
     * as missing.
     */
    private static boolean has(JeusWebservicesClientDdType clientDd, ServiceRefType serviceRef) {
        if (clientDd != null) {
            for (ServiceClientType serviceClient : clientDd.getServiceClient()) {
                if (serviceRef.getServiceRefName().getValue().equals(serviceClient.getServiceRefName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the entries the investigator made for the bean to the module's client DD. */
    private static JeusWebservicesClientDdType merge(JeusWebservicesClientDdType clientDd, Investigator investigator, String beanName) {
        // When the investigator made nothing for this key, the existing DD is returned unchanged,
        // and it may be null.
        JeusWebservicesClientDdType made = investigator.getJeusWebservicesClientDd(beanName);
        if (made == null) {
            return clientDd;
        }
        if (clientDd == null) {
            return made;
        }
        // has() kept refs that were already listed from being populated, so the appended entries
        // are for the other refs.
        clientDd.getServiceClient().addAll(made.getServiceClient());
        return clientDd;
    }

    public static JeusWebservicesClientDdType makeJeusWebservicesclientDdFromAppModule(AbstractArchive archive,
            ApplicationClientType applicationDD, JeusClientDdType applicationExtDD) throws IOException, JAXBException {
        WebPortInvestigator investigator = new WebPortInvestigator(archive);
        for (ServiceRefType serviceRef : applicationDD.getServiceRef()) {
            if (!has(applicationExtDD.getServiceRef(), serviceRef)) {
                investigator.populateJeusWebservicesClientDd(serviceRef);
            }
        }
        // Reads the investigator's entries under a null bean name, the key for refs populated
        // without one. The result, which may still be null, replaces the DD's service-ref.
        applicationExtDD.setServiceRef(merge(applicationExtDD.getServiceRef(), investigator, null));
        return applicationExtDD.getServiceRef();
    }

    public static JeusWebservicesClientDdType makeJeusWebservicesclientDdFromWebModule(AbstractArchive archive,
            WebAppType webApp, ContextType webExtDD) throws IOException, JAXBException {
        WebPortInvestigator investigator = new WebPortInvestigator(archive);
        for (ServiceRefType serviceRef : webApp.getServiceRef()) {
            if (!has(webExtDD.getServiceRef(), serviceRef)) {
                investigator.populateJeusWebservicesClientDd(serviceRef);
            }
        }
        // Same merge as for application clients, stored back into the web module's jeus DD.
        webExtDD.setServiceRef(merge(webExtDD.getServiceRef(), investigator, null));
        return webExtDD.getServiceRef();
    }

    public static void makeJeusWebservicesclientDdFromEjbModule(AbstractArchive archive, EjbJarType ejbJar,
            JeusEjbDdType ejbExtDD) throws IOException, JAXBException {
        EjbPortInvestigator investigator = new EjbPortInvestigator(archive);
        // Only session beans are examined. Their names are trimmed before they are compared or
        // used as keys, while jeus DD names are compared as stored.
        for (EjbJarType.Session session : ejbJar.getSession()) {
            JeusBeanType bean = null;
            // If several jeus beans share the name, the last one found is used.
            for (JeusBeanType candidate : ejbExtDD.getJeusBean()) {
                if (session.ejbName.trim().equals(candidate.getEjbName())) {
                    bean = candidate;
                }
            }
            for (ServiceRefType serviceRef : session.serviceRef) {
                // Without a jeus bean entry, every ref of the session is populated.
                if (bean == null || !has(bean.getServiceRef(), serviceRef)) {
                    investigator.populateJeusWebservicesClientDd(serviceRef, session.ejbName.trim());
                }
            }
            // A jeus bean entry is created or updated only when the investigator produced
            // something for this bean. Sessions whose refs are all covered leave the DD untouched.
            if (investigator.getJeusWebservicesClientDd(session.ejbName.trim()) != null) {
                if (bean == null) {
                    bean = new JeusBeanType();
                    bean.setEjbName(session.ejbName.trim());
                    ejbExtDD.getJeusBean().add(bean);
                }
                bean.setServiceRef(merge(bean.getServiceRef(), investigator, session.ejbName.trim()));
            }
        }
    }
}
