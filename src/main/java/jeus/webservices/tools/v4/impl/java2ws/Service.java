package jeus.webservices.tools.v4.impl.java2ws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one <service> element's settings for the web-app generator. validate should run before the
 * values are used.
 */
public class Service {
	
	private String serviceName;
	private String serviceURI;
	private String targetNamespace;
	private String style;
	private String use;
	private String outputWsdl;
	private String scope;
	private List endpoints = new ArrayList();
	
	/**
	 * Null style and use are accepted and left for the caller to default. Exactly one endpoint is
	 * allowed. It is then checked with the given class loader.
	 */
	public void validate(ClassLoader classloader) 
	throws IllegalArgumentException, ClassNotFoundException {
		// Comparison is case-sensitive, so "RPC" or "Document" is rejected.
		if ((style != null) && 
				!(style.equals("rpc")) &&
				!(style.equals("wrapped")) &&
				!(style.equals("document"))) {
			throw new IllegalArgumentException(
					"'style' should be 'rpc', 'document' or 'wrapped'. " +
					"serviceName = " + serviceName);
		}
		
		if ( (use != null) && 
				!(use.equals("encoded")) &&
				!(use.equals("literal"))) {
			throw new IllegalArgumentException(
					"'use' should be 'encoded' or 'document'. " +
					"serviceName = " + serviceName); 
		}
		
		// Only a non-null blank value is rejected here. A null outputWsdl passes.
		if (outputWsdl != null && 
				(outputWsdl == null || outputWsdl.trim().equals(""))) {
			throw new IllegalArgumentException(
					"'outputWsdl' should not be null or emptyy. " +
					"serviceName = " + serviceName);
		}		
		
		if (endpoints == null || endpoints.isEmpty()) {
			throw new IllegalArgumentException(
					"At least one <endpoint> must be specified. " +
					"serviceName = " + serviceName);
		}
		
		if (endpoints != null) {
			// The count is checked before the loop, so no endpoint is validated when two or more
			// are present.
			if (endpoints.size() >= 2) {
				throw new IllegalArgumentException(
						"There should be one <endpoint> in the " +
						"<service>. serviceName = " + serviceName);
			}			
			
			for (int i = 0; i < endpoints.size(); i++) {
				Endpoint endpoint = (Endpoint) endpoints.get(i);
				endpoint.validate(classloader);
			}
		}
	}

	/**
	 * @return Returns the outputWsdl.
	 */
	public String getOutputWsdl() {
		return outputWsdl;
	}
	/**
	 * @return Returns the scope.
	 */
	public String getScope() {
		return scope;
	}
	/**
	 * @return Returns the serviceName.
	 */
	public String getServiceName() {
		return serviceName;
	}
	/**
	 * @return Returns the serviceURI.
	 */
	public String getServiceURI() {
		return serviceURI;
	}
	/**
	 * @return Returns the style.
	 */
	public String getStyle() {
		return style;
	}
	/**
	 * @return Returns the targetNamespace.
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}
	/**
	 * @return Returns the use.
	 */
	public String getUse() {
		return use;
	}
	/**
	 * @param outputWsdl The outputWsdl to set.
	 */
	public void setOutputWsdl(String outputWsdl) {
		this.outputWsdl = outputWsdl;
	}
	/**
	 * @param scope The scope to set.
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}
	/**
	 * @param serviceName The serviceName to set.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
	 * @param serviceURI The serviceURI to set.
	 */
	public void setServiceURI(String serviceURI) {
		this.serviceURI = serviceURI;
	}
	/**
	 * @param style The style to set.
	 */
	public void setStyle(String style) {
		this.style = style;
	}
	/**
	 * @param targetNamespace The targetNamespace to set.
	 */
	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}
	/**
	 * @param use The use to set.
	 */
	public void setUse(String use) {
		this.use = use;
	}
	
	/**
	 * The endpoint is added to the list before the caller fills it in, so validate also sees
	 * endpoints whose attributes were never set.
	 */
	public Endpoint createEndpoint() {
		Endpoint endpoint = new Endpoint();
		endpoints.add(endpoint);
		return endpoint;
	}
	
	/**
	 * The iterator is backed by the live list, so calling createEndpoint while iterating makes the
	 * next call to next() throw ConcurrentModificationException.
	 */
	public Iterator getEndpoints() {
		return endpoints.iterator();
	}
	
	public Endpoint getEndpointAt(int index) {
		return (Endpoint) endpoints.get(index);
	}
}
