/*
 * Feature bean for @RequestScope, created enabled through its no-argument @FeatureConstructor and
 * matched to the annotation by ID.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.FeatureConstructor;

import javax.xml.ws.WebServiceFeature;

public class RequestScopeFeature extends WebServiceFeature {
	public static final String ID = "http://www.tmaxsoft.com/xml/ns/jeus/webservices/jaxws/api/RequestScope";

	@FeatureConstructor
	public RequestScopeFeature() {
		this.enabled = true;
	}

	@Override
	public String getID() {
		return ID;
	}

}
