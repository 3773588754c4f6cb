// Stand-in for the host EJB container's context of a session bean instance.
package jeus.ejb.baseimpl;

import jeus.ejb.BeanContainer;
import jeus.ejb.BeanState;

public class SessionContextImpl {

    private final BeanContainer container;
    private final Object bean;
    private BeanState status = BeanState.NONE;

    public SessionContextImpl(BeanContainer container, Object bean) {
        this.container = container;
        this.bean = bean;
    }

    public BeanContainer getContainer() {
        return container;
    }

    public Object getBean() {
        return bean;
    }

    public BeanState getStatus() {
        return status;
    }

    public void setStatus(BeanState status) {
        this.status = status;
    }
}
