// Stand-in for the host EJB container's request to invoke a bean method.
package jeus.ejb.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jeus.ejb.MethodInterfaceType;

public class InvocationRequest {

    final Method method;
    final Object[] parameters;
    MethodInterfaceType methodInterfaceType = MethodInterfaceType.Remote;
    final Map<String, Object> contexts = new HashMap<String, Object>();

    public InvocationRequest(Method method, Object[] parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    Object messageContext;

    /** A request for the method; the instance and the parameters come with the invocation. */
    public static InvocationRequest create(InvocationType type, Object target, Method method, Object[] parameters) {
        return new InvocationRequest(method, parameters);
    }

    public void setMessageContext(Object messageContext) {
        this.messageContext = messageContext;
    }

    public void setMethodInterfaceType(MethodInterfaceType methodInterfaceType) {
        this.methodInterfaceType = methodInterfaceType;
    }

    public void setContext(String key, Object value) {
        contexts.put(key, value);
    }
}
