package jeus.webservices.deploy.service;

import java.util.HashSet;
import java.util.Set;

import jeus.deploy.archivist.AbstractArchive;
import jeus.management.j2ee.J2EEModule;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * What service generation knows of a module. The endpoint deployers use it for the URL patterns
 * that must be reached over a secure connection.
 */
public class ServiceGenContext {

    private WebAppType webStdDD;
    private final Set<String> secureUrls = new HashSet<String>();
    private WebservicesPair webservicesDDPair;

    /**
     * @param module the module being deployed
     * @param archive its root archive
     * @param classLoader its class loader
     * @param moduleType the kind of module
     */
    public ServiceGenContext(J2EEModule module, AbstractArchive archive, ClassLoader classLoader, int moduleType) {
    }

    /** Takes the secure URL patterns of web.xml: those whose transport guarantee is not NONE. */
    public void setWebStdDD(WebAppType webApp) {
        this.webStdDD = webApp;
        initSecureUrls();
    }

    public void initSecureUrls() {
        secureUrls.clear();
        if (webStdDD == null) {
            return;
        }
        for (WebAppType.SecurityConstraint constraint : webStdDD.getSecurityConstraint()) {
            String guarantee = constraint.userDataConstraint == null ? null : constraint.userDataConstraint.transportGuarantee;
            if (guarantee != null && !"NONE".equals(guarantee.trim())) {
                for (WebAppType.ServletMapping collection : constraint.webResourceCollection) {
                    for (String pattern : collection.urlPattern) {
                        addSecureUrl(pattern.trim());
                    }
                }
            }
        }
    }

    public void addSecureUrl(String urlPattern) {
        secureUrls.add(urlPattern);
    }

    public boolean isRequiringSecureConnection(String urlPattern) {
        return secureUrls.contains(urlPattern) || secureUrls.contains("/*");
    }

    /** The module's web services descriptors, as the generator left them. */
    public WebservicesPair getWebservicesDDPair() {
        return webservicesDDPair;
    }

    public void setWebservicesDDPair(WebservicesPair webservicesDDPair) {
        this.webservicesDDPair = webservicesDDPair;
    }
}
