/*
 * Generates one WSDL file per configured service. execute first runs validate, which checks
 * destDir, validates each WsService and its endpoint, and fills packageMappings from the mapping
 * list. Then, for each service, fillEmitterParams copies the names, namespace, style, use and
 * single endpoint into a fresh Java2WsdlEmitter. That emitter writes to destDir joined with the
 * service's outputWsdl. Because fillEmitterParams reads packageMappings, validate must run before
 * it.
 */
package jeus.webservices.tools.v4.impl.java2wsdl;

import com.tmax.axis.utils.ClassUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jeus.webservices.tools.v4.impl.Mapping;
import jeus.webservices.tools.v4.wsdl.fromjava.Java2WsdlEmitter;

public class Java2WsdlImpl {
	private List services;
	private String destDir;
	private ClassLoader classLoader;
	private List mappings;
	/**
	 * Maps a package name to a namespace; only validate adds entries, and it never clears the map.
	 */
	private HashMap packageMappings = new HashMap();
	
	public static String DEFAULT_LOCATION = "file://REPLACE_WITH_ACTUAL_URL";
	
	protected void validate() throws Exception {
		if ((destDir == null) || (destDir.trim().equals(""))) {
			throw new Exception("'destDir' should not be null or empty");
		}
		if ((services == null) || (services.size() == 0)) {
			throw new Exception("There should be at least one <service> " +
			"child element in the <Java2WS> task");
		}
		File outdir = new File(destDir);
		if (!outdir.isDirectory() || !outdir.exists()) {
			throw new Exception("'destDir' is not a directory " +
			"or does not exists.");
		}
		
		// WsService.validate also fills in a default serviceURL when none is set, so it must run
		// before fillEmitterParams reads that URL.
		for (int i = 0; i < services.size(); i++) {
			WsService service = (WsService) services.get(i);
			service.validate(classLoader);
		}
		
		if (mappings != null) {
			for (int i = 0; i < mappings.size(); i++) {
				Mapping mapping = (Mapping) mappings.get(i);
				String ns = mapping.getNamespace();
				String pkg = mapping.getPackage();
				
				if (ns == null || ns.equals("")) {
					throw new Exception("'namespace' must be specified in the <mapping>");
				}
				if (pkg == null || pkg.equals("")) {
					throw new Exception("'package' must be specified in the <mapping>");
				}
				// Rejects a package listed twice; a second execute on the same instance also fails
				// here, because the map keeps the first run's entries.
				if (packageMappings.containsKey(pkg)) {
					throw new Exception("'package' to 'namespace' mapping is" +
							" already specified for package : " + pkg);
				}
				packageMappings.put(pkg, ns);
			}
		}
	}
	
	public void execute() throws Exception {
		validate();

		Iterator it = services.iterator();
		if (destDir == null) {
			throw new IllegalStateException("'destDir' should not be null");
		}
		
		while (it.hasNext()) {
			WsService service = (WsService) it.next();
			Java2WsdlEmitter j2wEmitter = new Java2WsdlEmitter();
			fillEmitterParams(j2wEmitter, service);
			String wsdlFile = service.getOutputWsdl();
			// Example: destDir "out" and outputWsdl "a/b.wsdl" on Unix become "/a/b.wsdl", then
			// "out/a/b.wsdl".
			if (!wsdlFile.startsWith(File.separator)) {
				wsdlFile = File.separator + wsdlFile;
			}
			wsdlFile = destDir + wsdlFile;
			j2wEmitter.emit(wsdlFile, 0);
		}
	}
	
	private void fillEmitterParams(Java2WsdlEmitter emitter,
			WsService service) throws Exception { 
		
		String s = null;
		s = service.getServiceName();
		emitter.setServiceElementName(s);
		
		s = service.getServiceURL();
		emitter.setLocationUrl(s);
		
		s = service.getTargetNamespace();
		// A single namespace serves as the interface, implementation and target namespace.
		emitter.setIntfNamespace(s); 
		emitter.setImplNamespace(s); 
		emitter.setTargetNamespace(s);
		
		String style = service.getStyle();
		// A null or blank style becomes rpc, and document is sent as wrapped, so after validation
		// the emitter gets only rpc or wrapped.
		if ( style == null || style.trim().equals("")) {
			style = "rpc";
		}
		
		if (style.equals("document")) {
			style = "wrapped";
		}
		emitter.setStyle(style);
		
		String use = service.getUse();
		// With no explicit use, rpc defaults to encoded and wrapped to literal.
		if (use == null) {
			if (style.equals("rpc")) {
				use = "encoded";
			} else if (style.equals("wrapped")) {
				use = "literal";
			}
		}

		if (use.trim().equals("")) {
			throw new Exception("'use' should not be empty.");
		}
		
		if (!(use.equals("encoded") || use.equals("literal"))) {
			throw new Exception("'use' should be 'encoded' or 'document'.");
		}

		// Only the first endpoint is read; WsService.validate rejects a second one.
		Iterator it = service.getWsEndpoints();
		if (it.hasNext()) {
			WsEndpoint ep = (WsEndpoint) it.next();
			// Registers the loader under each class name so ClassUtils can find the classes when
			// the emitter loads them.
			if (classLoader != null) {
				ClassUtils.setClassLoader(ep.getEndpointInterface(), classLoader);
				if (ep.getEndpointImpl() != null) {
					ClassUtils.setClassLoader(ep.getEndpointImpl(), classLoader);
				}
			}
			String seiName = ep.getEndpointInterface();
			emitter.setCls(seiName);
			if (ep.getEndpointImpl() != null) {
				emitter.setImplCls(ep.getEndpointImpl());
			}
			// A derived port type name is not passed to the emitter, but it still feeds the
			// default binding name below.
			String portTypeName = ep.getPortTypeName();
			if (portTypeName != null) {
				emitter.setPortTypeName(portTypeName);
			} else {
				// if portTypeName is not defined, set it to be 
				// same with interface name of endpoint
				portTypeName = seiName.substring(seiName.lastIndexOf(".") + 1);
			}
			String portName = ep.getPortName();
			if (portName == null) {
				// Example: "com.x.Hello" gives the port name "HelloPort", and a name without a dot
				// is used whole.
				int pos = seiName.lastIndexOf('.');
				portName = seiName.substring(pos + 1) + "Port";
			}
			emitter.setServicePortName(portName);
			
			String bindingName = ep.getBindingName();
			if (bindingName == null) {
				// Example: an explicit port type "MyPT" gives "MyPTSoapBinding"; otherwise
				// "com.x.Hello" gives "HelloSoapBinding".
				bindingName = portTypeName + "SoapBinding";
			}
			emitter.setBindingName(bindingName);			

			// The map is only set when it has entries; it is null only after
			// setPackageMappings(null).
			if (packageMappings != null && !packageMappings.isEmpty()) {
				emitter.setNamespaceMap(packageMappings);
			}
			
			emitter.setUseArrayOfXXX(true);
		} else {
			throw new Exception("<service> must have an <endpoint> child element.");
		}
	}
	
	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public HashMap getPackageMappings() {
		return packageMappings;
	}

	public List getServices() {
		return services;
	}

	/**
	 * Replaces the map that validate adds to and execute passes to the emitter.
	 */
	public void setPackageMappings(HashMap packageMappings) {
		this.packageMappings = packageMappings;
	}

	public void setServices(List services) {
		this.services = services;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public List getMappings() {
		return mappings;
	}

	public void setMappings(List mappings) {
		this.mappings = mappings;
	}
}
