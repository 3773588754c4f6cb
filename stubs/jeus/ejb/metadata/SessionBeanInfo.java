// Stand-in for the host EJB container's description of a session bean.
package jeus.ejb.metadata;

import jeus.ejb.SessionType;

public class SessionBeanInfo extends BeanInfo {

    private final SessionType sessionType;

    public SessionBeanInfo(String beanName, Class<?> beanClass, ModuleInfo moduleInfo, SessionType sessionType) {
        super(beanName, beanClass, moduleInfo);
        this.sessionType = sessionType;
    }

    public SessionType getSessionType() {
        return sessionType;
    }
}
