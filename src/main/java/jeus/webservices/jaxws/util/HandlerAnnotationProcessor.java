package jeus.webservices.jaxws.util;

import java.lang.reflect.Field;

import javax.annotation.Resource;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;

import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.util.HandlerAnnotationInfo;

import jeus.container.namingenv.NamingEnvironment;

/**
 * Handler chains of endpoints: those declared by @HandlerChain, and the resources their handlers ask
 * for.
 */
public class HandlerAnnotationProcessor {

    /** @return the handlers and roles of the class's @HandlerChain, or null when it has none */
    public static HandlerAnnotationInfo buildHandlerInfo(NamingEnvironment namingEnvironment, Class<?> implType,
            QName serviceName, QName portName, WSBinding binding) {
        return com.sun.xml.ws.util.HandlerAnnotationProcessor.buildHandlerInfo(implType, serviceName, portName, binding);
    }

    /**
     * Injects into each handler of the binding the @Resource fields whose name is bound in the
     * module's environment (java:comp/env/name).
     */
    public static void processHandlerChain(WSBinding binding, NamingEnvironment namingEnvironment) {
        for (Handler handler : binding.getHandlerChain()) {
            for (Class<?> type = handler.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    Resource resource = field.getAnnotation(Resource.class);
                    if (resource == null) {
                        continue;
                    }
                    String name = resource.name().length() > 0 ? resource.name() : type.getName() + "/" + field.getName();
                    try {
                        Object value = new InitialContext().lookup("java:comp/env/" + name);
                        field.setAccessible(true);
                        field.set(handler, value);
                    } catch (NamingException e) {
                        // not bound: the field keeps its value
                    } catch (IllegalAccessException e) {
                        throw new WebServiceException(e);
                    }
                }
            }
        }
    }
}
