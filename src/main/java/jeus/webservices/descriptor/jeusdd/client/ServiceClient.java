/*
 * Serializable holder for one service reference's client settings: its name, service
 * implementation class, WSDL override, service QName, per-port list, call properties and a
 * dynamic-proxy flag. Both list getters create an empty list on first call and return that same
 * list afterwards, so entries are added through the getter, while the setters replace the list
 * outright.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class ServiceClient implements Serializable {

	private String serviceRefName;
	
	private String serviceImplClass;
	
	private String wsdlOverride;
	
	private QName serviceQName;
	
	private List portInfoList;
	
	private List callPropertyList;
	
	/**
	 * Stays false until setRequireDynamicProxy is called.
	 */
	private boolean requireDynamicProxy;
	
	public List getPortInfoList() {
		if (portInfoList == null) {
			portInfoList = new ArrayList();
		}
		return portInfoList;
	}

	/**
	 * Passing null here makes the next getPortInfoList call start a fresh empty list rather than
	 * return null.
	 */
	public void setPortInfoList(List portInfoList) {
		this.portInfoList = portInfoList;
	}

	public String getServiceImplClass() {
		return serviceImplClass;
	}

	public void setServiceImplClass(String serviceImplClass) {
		this.serviceImplClass = serviceImplClass;
	}

	public QName getServiceQName() {
		return serviceQName;
	}

	public void setServiceQName(QName serviceQName) {
		this.serviceQName = serviceQName;
	}

	public String getServiceRefName() {
		return serviceRefName;
	}

	public void setServiceRefName(String serviceRefName) {
		this.serviceRefName = serviceRefName;
	}

	public String getWsdlOverride() {
		return wsdlOverride;
	}

	public void setWsdlOverride(String wsdlOverride) {
		this.wsdlOverride = wsdlOverride;
	}

	/**
	 * @return Returns the callPropertyList.
	 */
	public List getCallPropertyList() {
		if (callPropertyList == null) {
			callPropertyList = new ArrayList();
		}
		return callPropertyList;
	}

	/**
	 * @param callPropertyList The callPropertyList to set.
	 */
	public void setCallPropertyList(List callPropertyList) {
		// Same null rule as setPortInfoList: getCallPropertyList then creates a new empty list.
		this.callPropertyList = callPropertyList;
	}

	@Override
	public String toString() {
		// Leaves out both lists and requireDynamicProxy, so two instances with the same names and
		// QName print alike.
		String msg = "ServiceClient : ";
		msg = msg + "serviceRefName = " + serviceRefName + ",";
		msg = msg + "serviceImplClass = " + serviceImplClass + ",";
		msg = msg + "wsdlOverride = " + wsdlOverride + ",";
		msg = msg + "serviceQName = " + serviceQName;
		return msg;
	}

	/**
	 * @return the requireDynamicProxy
	 */
	public boolean isRequireDynamicProxy() {
		return requireDynamicProxy;
	}

	/**
	 * @param requireDynamicProxy the requireDynamicProxy to set
	 */
	public void setRequireDynamicProxy(boolean requireDynamicProxy) {
		this.requireDynamicProxy = requireDynamicProxy;
	}
}
