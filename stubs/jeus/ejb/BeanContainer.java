// Stand-in for the host EJB container of one bean.
package jeus.ejb;

import jeus.ejb.metadata.BeanInfo;

public abstract class BeanContainer {

    public abstract BeanInfo getBeanInfo();
}
