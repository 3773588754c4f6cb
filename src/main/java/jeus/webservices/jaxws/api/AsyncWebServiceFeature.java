/*
 * Enabled feature bean that carries the AsyncWebService timeout and maximum pool size. The runtime
 * builds it from the annotation values and reads them back through the getters.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.FeatureConstructor;

import javax.xml.ws.WebServiceFeature;

public class AsyncWebServiceFeature extends WebServiceFeature {

	public static final String ID = "http://www.tmaxsoft.com/xml/ns/jeus/webservices/jaxws/api/asyncwebservice";

	private int timeout;
	private int maximumPoolSize;

	/**
	 * The names list must match the annotation element names in constructor parameter order.
	 * Values are stored as given, with no range check, so zero or negative numbers pass through.
	 */
	@FeatureConstructor({ "timeout", "maximumPoolSize" })
	public AsyncWebServiceFeature(int timeout, int maximumPoolSize) {
		this.enabled = true;
		this.timeout = timeout;
		this.maximumPoolSize = maximumPoolSize;
	}

	@Override
	public String getID() {
		return ID;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}
}
