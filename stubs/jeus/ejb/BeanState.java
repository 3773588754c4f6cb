// Stand-in for the host EJB container's states of a bean instance.
package jeus.ejb;

public enum BeanState {
    NONE, DEP_INJECTION
}
