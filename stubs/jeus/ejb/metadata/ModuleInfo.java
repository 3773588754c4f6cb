// Stand-in for the host EJB container's description of a deployed EJB module.
package jeus.ejb.metadata;

import jeus.management.j2ee.J2EEModule;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class ModuleInfo {

    private final J2EEModule module;
    private WebservicesPair webservicesPair;

    public ModuleInfo(J2EEModule module) {
        this.module = module;
    }

    public J2EEModule getModule() {
        return module;
    }

    public WebservicesPair getWebservicesPair() {
        return webservicesPair;
    }

    public void setWebservicesPair(WebservicesPair webservicesPair) {
        this.webservicesPair = webservicesPair;
    }
}
