// Stand-in for the host EJB container's invocation of a bean method: it passes through the
// interceptors, then reaches the bean instance.
package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import jeus.ejb.MethodInterfaceType;

public class Invocation {

    public static final String classname = Invocation.class.getName();

    private final InvocationRequest request;
    private final Object instance;
    private final Iterator<Interceptor> interceptors;
    private Object[] parameters;

    public Invocation(InvocationRequest request, Object instance, Iterator<Interceptor> interceptors) {
        this.request = request;
        this.instance = instance;
        this.interceptors = interceptors;
        this.parameters = request.parameters;
    }

    public Method getMethod() {
        return request.method;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }

    public Object getInstance() {
        return instance;
    }

    public MethodInterfaceType getMethodInterfaceType() {
        return request.methodInterfaceType;
    }

    public Object getContext(String key) {
        return request.contexts.get(key);
    }

    /** The next interceptor, or the bean method itself after the last one. */
    public Object invokeNext() throws Exception {
        if (interceptors.hasNext()) {
            return interceptors.next().invoke(this);
        }
        // as the host does for a call of the Axis EJB provider: the web services module runs it on this instance
        Object caller = request.contexts.get("jeus.webservices.ext.providers.JeusEjbProvider");
        if (caller != null && new jeus.webservices.spi.EWSProviderImpl().invokeJeusEjbProvider(caller, this)) {
            return null;
        }
        try {
            return request.method.invoke(instance, parameters);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
