/*
 * Feature bean for @SessionScope, created enabled through its no-argument @FeatureConstructor and
 * matched to the annotation by ID.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.FeatureConstructor;

import javax.xml.ws.WebServiceFeature;

public class SessionScopeFeature extends WebServiceFeature {
	public static final String ID = "http://www.tmaxsoft.com/xml/ns/jeus/webservices/jaxws/api/SessionScope";

	@FeatureConstructor
	public SessionScopeFeature() {
		this.enabled = true;
	}

	@Override
	public String getID() {
		return ID;
	}

}
