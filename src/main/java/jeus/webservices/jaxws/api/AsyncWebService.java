/*
 * Runtime annotation whose values become an AsyncWebServiceFeature. The invocation timeout
 * defaults to 60000 ms and the pool size to 100, so either element may be omitted.
 */
package jeus.webservices.jaxws.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.xml.ws.spi.WebServiceFeatureAnnotation;

@Retention(RetentionPolicy.RUNTIME)
@WebServiceFeatureAnnotation(id = AsyncWebServiceFeature.ID,
		bean = AsyncWebServiceFeature.class)
public @interface AsyncWebService {

	/**
	 * Invocation timeout (ms)
	 */
	int timeout() default 60000;

	int maximumPoolSize() default 100;

}
