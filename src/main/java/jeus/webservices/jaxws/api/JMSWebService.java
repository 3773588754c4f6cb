/*
 * Runtime annotation naming the connection factory, destination and port for an endpoint. Each
 * element has a default, and the values are handed to JMSWebServiceFeature.
 */
package jeus.webservices.jaxws.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.xml.ws.spi.WebServiceFeatureAnnotation;

@Retention(RetentionPolicy.RUNTIME)
@WebServiceFeatureAnnotation(id = JMSWebServiceFeature.ID, bean = JMSWebServiceFeature.class)
public @interface JMSWebService {
	String connectionFactory() default "";

	String destination() default "";

	String portName() default "";
}
