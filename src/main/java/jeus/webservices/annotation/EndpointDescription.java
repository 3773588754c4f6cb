package jeus.webservices.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the URL pattern under which a web module serves an endpoint found by the class scan (or an
 * EJB endpoint), in place of the one made from its service name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EndpointDescription {

    String endpointUrl();

    /** The context path of an EJB endpoint, in place of "/" + its service name. */
    String contextPath() default "";
}
