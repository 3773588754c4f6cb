/*
 * Gives every request the same bean instance and injects a web service context into the bean's
 * Resource-annotated fields and one-argument methods. start stores the runtime context in a
 * wrapper and injects only once a bean exists. setBeanInstance makes a wrapper if none exists yet,
 * injects, and processes the handler chain once, and only if setWSEndpoint was called earlier. All
 * reflective access runs inside privileged blocks, and failures leave as unchecked exceptions.
 */
package jeus.webservices.jaxws.server.ejb;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.server.ServerRtException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

import jeus.container.namingenv.NamingEnvironment;
import jeus.webservices.jaxws.util.HandlerAnnotationProcessor;

public class EJBEndpointInstanceResolver<T> extends InstanceResolver<T> {
    @NotNull
    private T beanInstance;
    private EJBWSWebServiceContext wsWebServiceContext;
    private WSEndpoint wsEndpoint;
    /**
     * Stays true after the first successful processing, so later setBeanInstance calls skip the
     * handler chain.
     */
    private boolean processedHandlerChain = false;

    public EJBEndpointInstanceResolver() {
    }

    public EJBEndpointInstanceResolver(@NotNull T beanInstance) {
        this.beanInstance = beanInstance;
    }

    @NotNull
    public T resolve(Packet request) {
        return beanInstance;
    }

    /**
     * Injects nothing until a bean instance has been set.
     */
    public void start(WebServiceContext wsc) {
        // The context is stored before the null check, so a later setBeanInstance injects the
        // wrapper that already holds this context.
        setWSWebServiceContext((WSWebServiceContext) wsc);
        if (beanInstance == null)
            return;

        doFieldsInjection(wsWebServiceContext);
        doMethodsInjection(wsWebServiceContext);
    }

    public void setBeanInstance(@NotNull T beanInstance, NamingEnvironment namingEnvironment) {
        this.beanInstance = beanInstance;

        // If start has not run yet, an empty wrapper is injected. A later setWSWebServiceContext
        // fills this same object, so the bean's reference stays valid.
        if (wsWebServiceContext == null) {
            wsWebServiceContext = new EJBWSWebServiceContext();
        }

        doFieldsInjection(wsWebServiceContext);
        doMethodsInjection(wsWebServiceContext);

        // If setWSEndpoint comes after this call, the chain is not processed until the next
        // setBeanInstance.
        if (processedHandlerChain == false && wsEndpoint != null) {
            HandlerAnnotationProcessor.processHandlerChain(wsEndpoint.getBinding(), namingEnvironment);
            processedHandlerChain = true;
        }
    }

    public void setWSEndpoint(WSEndpoint wsEndpoint) {
        this.wsEndpoint = wsEndpoint;
    }

    public void setWSWebServiceContext(WSWebServiceContext wsc) {
        if (wsWebServiceContext == null) {
            wsWebServiceContext = new EJBWSWebServiceContext(wsc);
        } else {
            wsWebServiceContext.setWSWebServiceContext(wsc);
        }
    }

    /**
     * A checked exception from invoke, such as an InvocationTargetException carrying the bean's
     * own error, arrives wrapped in a PrivilegedActionException and becomes a ServerRtException.
     * The outer catch passes that exception, and any unchecked one from run, through rethrow
     * unchanged.
     */
    private void invokeMethod(final Method method, final Object... args) {
        try {
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                    public Object run() throws IllegalAccessException, InvocationTargetException {
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        method.invoke(beanInstance, args);
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw new ServerRtException("server.rt.err", e.getException());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only fields declared on the bean's own class are scanned, not inherited ones. Other resource
     * types are ignored.
     */
    private void doFieldsInjection(WebServiceContext wsc) {
        Class c = beanInstance.getClass();
        Field[] fields = c.getDeclaredFields();
        for (final Field field : fields) {
            Resource resource = field.getAnnotation(Resource.class);
            if (resource != null) {
                Class resourceType = resource.type();
                Class<?> fieldType = field.getType();

                // A default (Object) resource type injects only when the field type is exactly
                // WebServiceContext. Any other field type is skipped silently.
                if (resourceType.equals(Object.class)) {
                    if (fieldType.equals(WebServiceContext.class)) {
                        injectField(field, wsc);
                    }
                } else if (resourceType.equals(WebServiceContext.class)) {
                    // The field type must be WebServiceContext or a supertype of it. For example,
                    // an Object field passes, while a WSWebServiceContext field throws.
                    if (!fieldType.isAssignableFrom(WebServiceContext.class)) {
                        throw new ServerRtException("wrong.field.type", field.getName());
                    }
                    injectField(field, wsc);
                }
            }
        }
    }

    private void injectField(final Field field, final WebServiceContext wsc) {
        try {
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                    public Object run() throws IllegalAccessException {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        field.set(beanInstance, wsc);
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw new ServerRtException("server.rt.err", e.getException());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void doMethodsInjection(WebServiceContext wsc) {
        Class c = beanInstance.getClass();
        Method[] methods = c.getDeclaredMethods();
        for (Method method : methods) {
            Resource resource = method.getAnnotation(Resource.class);
            if (resource != null) {
                Class[] paramTypes = method.getParameterTypes();
                // Every Resource-annotated method must take exactly one parameter, even one whose
                // resource type is unrelated, or injection fails.
                if (paramTypes.length != 1) {
                    throw new ServerRtException("wrong.no.parameters", method.getName());
                }

                Class resourceType = resource.type();
                Class<?> argType = paramTypes[0];

                // A default type with any other parameter type is skipped. An explicit
                // WebServiceContext type goes through the assignability check below.
                if (resourceType.equals(Object.class) && argType.equals(WebServiceContext.class)) {
                    invokeMethod(method, wsc);
                } else if (resourceType.equals(WebServiceContext.class)) {
                    if (!argType.isAssignableFrom(WebServiceContext.class)) {
                        throw new ServerRtException("wrong.parameter.type", method.getName());
                    }
                    invokeMethod(method, wsc);
                }
            }
        }
    }

    /**
     * The unchecked cast to T lets checked throwables leave without a throws clause. The method
     * never returns, and callers write throw rethrow(t) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
