package jeus.webservices.tools.v4.impl.java2wsdl;

import com.tmax.axis.utils.ClassUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * One <endpoint> element: the service interface class name, an optional implementation class,
 * naming overrides and a SOAP action.
 */
public class WsEndpoint {
	
	private String endpointInterface;
	private String endpointImpl;
	private String portTypeName;
	private String portName;
	private String bindingName;
	private String soapAction;
	private List allowedMethods;
		
	/**
	 * Loads the interface through the given class loader and requires it to extend
	 * java.rmi.Remote. Throws ClassNotFoundException if the name cannot be resolved.
	 */
	protected void validate(ClassLoader classLoader) 
	throws BuildException, ClassNotFoundException {
		
		// endpointInterface is not null, and it is a Remote interface.
		if (endpointInterface == null || 
				endpointInterface.trim().equals("")) {
			throw new BuildException(
					"'endpointInterface' shout not be null or empty.");
		}
		// register the given class loader so the class can be found
		ClassUtils.setClassLoader(endpointInterface, classLoader);
		Class epIntf = ClassUtils.forName(endpointInterface);
		if (!Remote.class.isAssignableFrom(epIntf)) {
			throw new BuildException("endpointInterface '" + 
					endpointInterface + 
			"' is not derived from java.rmi.Remote");
		}
	}

	/**
	 * @return Returns the bindingName.
	 */
	public String getBindingName() {
		return bindingName;
	}
	/**
	 * @return Returns the endpointInterface.
	 */
	public String getEndpointInterface() {
		return endpointInterface;
	}
	/**
	 * @return Returns the portName.
	 */
	public String getPortName() {
		return portName;
	}
	/**
	 * @return Returns the portTypeName.
	 */
	public String getPortTypeName() {
		return portTypeName;
	}
	/**
	 * @return Returns the soapAction.
	 */
	public String getSoapAction() {
		return soapAction;
	}
	/**
	 * @return Returns the endpointImpl.
	 */
	public String getEndpointImpl() {
		return endpointImpl;
	}
	/**
	 * @param bindingName The bindingName to set.
	 */
	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}
	/**
	 * @param endpointInterface The endpointInterface to set.
	 */
	public void setEndpointInterface(String endpointInterface) {
		this.endpointInterface = endpointInterface;
	}
	/**
	 * @param portName The portName to set.
	 */
	public void setPortName(String portName) {
		this.portName = portName;
	}
	/**
	 * @param portTypeName The portTypeName to set.
	 */
	public void setPortTypeName(String portTypeName) {
		this.portTypeName = portTypeName;
	}
	/**
	 * @param enpointImpl The endpointImpl to set.
	 */
	public void setEndpointImpl(String enpointImpl) {
		this.endpointImpl = enpointImpl;
	}
	/**
	 * @param soapAction The soapAction to set.
	 */
	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	/**
	 * @return Returns the allowedMethods.
	 */
	public String getAllowedMethods() throws ClassNotFoundException {
		if (allowedMethods == null) {
			allowedMethods  = new ArrayList();
			Class clazz = ClassUtils.forName(endpointInterface);
			investigateWebserviceMethods(clazz, allowedMethods);
		}
		String methods = ""; 
		for (int i = 0; i < allowedMethods.size(); i++) {
			Method m = (Method) allowedMethods.get(i);
			methods += m.getName();
			if (i < allowedMethods.size() - 1)
				methods += " ";
		}
		
		return methods;
	}
	
	/**
	 * Collects public, non-static methods declared on the interface. It then recurses into
	 * super-interfaces, skipping java.* and javax.* types, so Remote contributes nothing. A
	 * super-interface reached through two paths is visited twice, and its methods are added twice.
	 */
	private void investigateWebserviceMethods(Class intfClass, List wsMethods) {
		Method[] methods = intfClass.getDeclaredMethods();
		StringBuffer methodsBuffer = new StringBuffer();
		
		for (int i = 0; i < methods.length; i++) {
			int modifier = methods[i].getModifiers();
			
			if (Modifier.isPublic(modifier) && !Modifier.isStatic(modifier)) {
				wsMethods.add(methods[i]);
			}
		}
		
		Class[] superClasses = intfClass.getInterfaces();
		
		for (int i = 0; i < superClasses.length; i++) {
			Class superClass = superClasses[i];
			if (!superClass.getName().startsWith("java.") && !superClass.getName().startsWith("javax.")) {
				investigateWebserviceMethods(superClass, wsMethods);
			}
		}
	}
}
