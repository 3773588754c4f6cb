/*
 * Marks an endpoint class as application scoped. The runtime maps the annotation to an
 * ApplicationScopeFeature bean, and ApplicationScopeInstanceResolver supplies the endpoint
 * instances.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.server.InstanceResolverAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.ws.spi.WebServiceFeatureAnnotation;

import jeus.webservices.jaxws.server.ApplicationScopeInstanceResolver;

/**
 * RUNTIME retention keeps the annotation readable by reflection when the endpoint is deployed, and
 * TYPE limits it to classes.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@WebServiceFeatureAnnotation(id = ApplicationScopeFeature.ID, bean = ApplicationScopeFeature.class)
@InstanceResolverAnnotation(ApplicationScopeInstanceResolver.class)
public @interface ApplicationScope {
}
