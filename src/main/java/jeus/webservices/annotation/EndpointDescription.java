package jeus.webservices.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the URL pattern under which a web module serves an endpoint found by the class scan, in
 * place of "/" + its service name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EndpointDescription {

    String endpointUrl();
}
