// Stand-in for the host EJB container's kinds of session bean.
package jeus.ejb;

public enum SessionType {
    STATELESS, STATEFUL, SINGLETON
}
