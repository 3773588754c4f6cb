/*
 * Serializable holder for one port's client settings: the endpoint interface name, WSDL port
 * QName, stub and call property lists and ws-security settings. The list getters create their list
 * on first call and then return that same list, so callers fill it by adding to what they get
 * back. toString reports only the WSDL port and the stub properties.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.xml.binding.jeusDD.WebserviceSecurityType;

public class PortInfo implements Serializable {

	private String serviceEndpointInterface;
	
	private QName wsdlPort;
	
	private List stubProperties;
	
	private List callProperties;
	
	/**
	 * ws-security와 관련된 설정 값들 
	 */
	private WebserviceSecurityType security;
		
	public List getStubProperties() {
		if (stubProperties == null) {
			stubProperties = new ArrayList();
		}
		return stubProperties;
	}

	public List getCallProperties() {
		if (callProperties == null) {
			callProperties = new ArrayList();
		}
		return callProperties;
	}

	public QName getWsdlPort() {
		return wsdlPort;
	}

	public void setWsdlPort(QName value) {
		wsdlPort = value;
	}

	@Override
	public String toString() {
		String msg = "PortInfo : \n";
		msg = msg + "wsdlPort = " + wsdlPort + "\n";
		for (Iterator i = getStubProperties().iterator(); i.hasNext();) {
			// Each stub property has to be a NameValue, or this cast throws ClassCastException
			// while building the string.
			NameValue nv = (NameValue)i.next();
			msg = msg + "stub property (" + nv.getName() + ", " + nv.getValue() + ")\n";
		}
		return msg;
	}

	public String getServiceEndpointInterface() {
		return serviceEndpointInterface;
	}

	public void setServiceEndpointInterface(String serviceEndpointInterface) {
		this.serviceEndpointInterface = serviceEndpointInterface;
	}

	public WebserviceSecurityType getSecurity() {
		return security;
	}

	public void setSecurity(WebserviceSecurityType security) {
		this.security = security;
	}
}
