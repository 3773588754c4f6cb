package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.server.InstanceResolverAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.ws.spi.WebServiceFeatureAnnotation;

import jeus.webservices.jaxws.server.RequestScopeInstanceResolver;

/**
 * {@link RequestScope} instruct the JAX-WS RI to allocate one instance of the
 * endpoint per request at the time of invocation represented by {@link Packet}, so
 * the state is shared among objects involved in the request processing, but the
 * state goes away after a {@link Packet} is processed.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@WebServiceFeatureAnnotation(id = RequestScopeFeature.ID, bean = RequestScopeFeature.class)
@InstanceResolverAnnotation(RequestScopeInstanceResolver.class)
public @interface RequestScope {
}
