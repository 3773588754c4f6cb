// Stand-in for the host EJB container's interceptor of bean invocations.
package jeus.ejb.interceptor;

public interface Interceptor {

    String getName();

    Object invoke(Invocation invocation) throws Exception;
}
