package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.server.InstanceResolverAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.ws.spi.WebServiceFeatureAnnotation;

import jeus.webservices.jaxws.server.SessionScopeInstanceResolver;

/**
 * {@link SessionScope} instruct the JAX-WS RI to allocate one instance of the
 * endpoint per http session.
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@WebServiceFeatureAnnotation(id = SessionScopeFeature.ID, bean = SessionScopeFeature.class)
@InstanceResolverAnnotation(SessionScopeInstanceResolver.class)
public @interface SessionScope {
}
