// Stand-in for the host EJB container's description of a deployed bean.
package jeus.ejb.metadata;

import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class BeanInfo {

    private final String beanName;
    private final Class<?> beanClass;
    private final ModuleInfo moduleInfo;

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

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public WebservicesPair getWebservicesPair() {
        return moduleInfo.getWebservicesPair();
    }
}
