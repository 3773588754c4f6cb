// Stand-in for the host EJB container's kinds of method interface.
package jeus.ejb;

public enum MethodInterfaceType {
    Home, Remote, LocalHome, Local, ServiceEndpoint
}
