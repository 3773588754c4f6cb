/*
 * Enabled feature bean holding the three JMSWebService settings. The runtime builds it from the
 * annotation values, and consumers read them back through the getters.
 */
package jeus.webservices.jaxws.api;

import com.sun.xml.ws.api.FeatureConstructor;

import javax.xml.ws.WebServiceFeature;

public class JMSWebServiceFeature extends WebServiceFeature {

	public static final String ID = "http://www.tmaxsoft.com/xml/ns/jeus/webservices/jaxws/api/jmswebservice";

	private String connectionFactory;

	private String destination;

	private String portName;

	/**
	 * The names map the annotation elements to the parameters by position: connectionFactory
	 * first, destination second, portName third. Reordering either side would swap the values. No
	 * argument is checked, so null is stored as given.
	 */
	@FeatureConstructor({ "connectionFactory", "destination", "portName" })
	public JMSWebServiceFeature(String connectionFactory, String destination,
			String portName) {
		this.enabled = true;
		this.connectionFactory = connectionFactory;
		this.destination = destination;
		this.portName = portName;
	}

	@Override
	public String getID() {
		return ID;
	}

	public String getConnectionFactory() {
		return connectionFactory;
	}

	public String getDestination() {
		return destination;
	}

	public String getPortName() {
		return portName;
	}
}
