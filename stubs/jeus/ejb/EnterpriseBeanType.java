// Stand-in for the host EJB container's kinds of enterprise bean.
package jeus.ejb;

public enum EnterpriseBeanType {
    SESSION, ENTITY, MESSAGE_DRIVEN
}
