// Stand-in for the host EJB container's description of a deployed bean.
package jeus.ejb.metadata;

import java.util.ArrayList;
import java.util.List;

import jeus.container.namingenv.NamingEnvironment;
import jeus.ejb.EnterpriseBeanType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class BeanInfo {

    private final String beanName;
    private final Class<?> beanClass;
    private final ModuleInfo moduleInfo;
    private String serviceEndpointClassName;
    private final List<ServiceRefType> serviceRefs = new ArrayList<ServiceRefType>();
    private List serviceRefPairs;
    private final NamingEnvironment namingEnvironment = new NamingEnvironment();

    public BeanInfo(String beanName, Class<?> beanClass, ModuleInfo moduleInfo) {
        this.beanName = beanName;
        this.beanClass = beanClass;
        this.moduleInfo = moduleInfo;
    }

    public String getBeanName() {
        return beanName;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    public String getBeanClassSimpleName() {
        return beanClass.getSimpleName();
    }

    public String getBeanClassFullName() {
        return beanClass.getName();
    }

    public EnterpriseBeanType getEJBType() {
        return EnterpriseBeanType.SESSION;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    /** The unique name of the bean's module. */
    public String getModuleName() {
        return moduleInfo.getModule().getAppModuleName();
    }

    public WebservicesPair getWebservicesPair() {
        return moduleInfo.getWebservicesPair();
    }

    /** The service endpoint interface of a JAX-RPC endpoint bean (ejb-jar.xml), or null. */
    public String getServiceEndpointClassName() {
        return serviceEndpointClassName;
    }

    public void setServiceEndpointClassName(String serviceEndpointClassName) {
        this.serviceEndpointClassName = serviceEndpointClassName;
    }

    public List<ServiceRefType> getServiceRefs() {
        return serviceRefs;
    }

    /** The service-client of the service-ref in the bean's entry of its module's jeus EJB DD, or null. */
    public ServiceClientType getWebservicesClientDD(ServiceRefType serviceRef) {
        for (JeusBeanType bean : moduleInfo.getJeusEjbDd().getJeusBean()) {
            if (!beanName.equals(bean.getEjbName()) || bean.getServiceRef() == null) {
                continue;
            }
            for (ServiceClientType client : bean.getServiceRef().getServiceClient()) {
                if (serviceRef.getServiceRefName().getValue().equals(client.getServiceRefName())) {
                    return client;
                }
            }
        }
        return null;
    }

    public List getServiceRefPairs() {
        return serviceRefPairs;
    }

    public void setServiceRefPairs(List serviceRefPairs) {
        this.serviceRefPairs = serviceRefPairs;
    }

    public NamingEnvironment getBeanNamingEnvironment() {
        return namingEnvironment;
    }
}
