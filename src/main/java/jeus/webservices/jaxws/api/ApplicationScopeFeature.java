/*
 * Feature bean for @ApplicationScope, created already enabled through its no-argument
 * @FeatureConstructor and identified by the ID that the annotation refers to.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.FeatureConstructor;

import javax.xml.ws.WebServiceFeature;

public class ApplicationScopeFeature extends WebServiceFeature {
	public static final String ID = "http://www.tmaxsoft.com/xml/ns/jeus/webservices/jaxws/api/ApplicationScope";

	@FeatureConstructor
	public ApplicationScopeFeature() {
		this.enabled = true;
	}

	@Override
	public String getID() {
		return ID;
	}

}
