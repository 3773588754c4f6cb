// Stand-in for the host EJB container's description of a deployed EJB module.
package jeus.ejb.metadata;

import jeus.management.j2ee.J2EEModule;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class ModuleInfo {

    private final J2EEModule module;
    private WebservicesPair webservicesPair;
    private final JeusEjbDdType jeusEjbDd = new JeusEjbDdType();

    public ModuleInfo(J2EEModule module) {
        this.module = module;
    }

    public J2EEModule getModule() {
        return module;
    }

    /** The module's jeus-ejb-dd.xml, as the container deploys it. */
    public JeusEjbDdType getJeusEjbDd() {
        return jeusEjbDd;
    }

    public WebservicesPair getWebservicesPair() {
        return webservicesPair;
    }

    public void setWebservicesPair(WebservicesPair webservicesPair) {
        this.webservicesPair = webservicesPair;
    }
}
