/*
 * Feature with no settings, identified by its ID and enabled when built, so the runtime can create
 * it through the no-argument @FeatureConstructor.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.FeatureConstructor;

import javax.xml.ws.WebServiceFeature;

public class LocalTransportFeature extends WebServiceFeature {

	public static final String ID = "http://www.tmaxsoft.com/xml/ns/jeus/webservices/jaxws/api/localtransport";

	@FeatureConstructor()
	public LocalTransportFeature() {
		this.enabled = true;
	}

	@Override
	public String getID() {
		return ID;
	}

}
