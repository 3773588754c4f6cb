package jeus.webservices.jaxws.server;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.annotation.PreDestroy;
import javax.xml.ws.WebServiceException;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.InstanceResolverAnnotation;
import com.sun.xml.ws.server.AbstractMultiInstanceResolver;

/**
 * Base of the instance scopes of endpoints (@RequestScope, @SessionScope, @ApplicationScope):
 * create() makes a new, injected and initialised instance.
 */
public abstract class AbstractScopeInstanceResolver<T> extends AbstractMultiInstanceResolver<T> {

    /** The implementor's @PreDestroy method, or null. */
    protected final Method preDestroyMethod;

    protected AbstractScopeInstanceResolver(@NotNull Class<T> clazz) {
        super(clazz);
        preDestroyMethod = findAnnotatedMethod(clazz, PreDestroy.class);
    }

    /**
     * @return the resolver that the implementor's scope annotation names (one annotated with
     *         {@link InstanceResolverAnnotation}), else one instance for all requests
     */
    @SuppressWarnings("unchecked")
    public static <T> InstanceResolver<T> createDefault(@NotNull Class<T> clazz) {
        for (Annotation annotation : clazz.getAnnotations()) {
            InstanceResolverAnnotation scope = annotation.annotationType().getAnnotation(InstanceResolverAnnotation.class);
            if (scope != null) {
                try {
                    return scope.value().getConstructor(Class.class).newInstance(clazz);
                } catch (Exception e) {
                    throw new WebServiceException("cannot create the instance resolver of " + clazz.getName(), e);
                }
            }
        }
        return new ApplicationScopeInstanceResolver<T>(clazz);
    }
}
