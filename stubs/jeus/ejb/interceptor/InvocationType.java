// Stand-in for the host EJB container's kinds of invocation.
package jeus.ejb.interceptor;

public enum InvocationType {
    BUSINESS_METHOD, LIFECYCLE_CALLBACK, TIMEOUT
}
