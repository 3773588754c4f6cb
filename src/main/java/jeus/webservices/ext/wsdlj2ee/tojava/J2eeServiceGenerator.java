/*
 * Writes the service class as the parent writer does, but drops the service interface writer when
 * a class with the same fully qualified name already exists in the emitter's archive.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import com.tmax.axis.wsdl.symbolTable.SymbolTable;
import com.tmax.axis.wsdl.toJava.Emitter;
import com.tmax.axis.wsdl.toJava.JavaClassWriter;
import com.tmax.axis.wsdl.toJava.JavaServiceWriter;

import javax.wsdl.Service;

public class J2eeServiceGenerator extends JavaServiceWriter {

	J2eeEmitter emitter;
	
	public J2eeServiceGenerator(Emitter emitter, Service service, SymbolTable symbolTable) {
		super(emitter, service, symbolTable);
		// The cast needs a J2eeEmitter, because existsInArchive is only reached through that type.
		// Any other emitter makes construction throw ClassCastException.
		this.emitter = (J2eeEmitter)emitter;
	}

	protected void setGenerator() {
	    JavaClassWriter classWriter = null;
	    String fqcn = null;
        // Only serviceIfaceWriter is examined or changed here. Setting it to null is what stops
        // that interface from being generated.
        classWriter = (JavaClassWriter)serviceIfaceWriter;
	    if (classWriter != null) {
	        fqcn = classWriter.getFullQualifiedClassName();
	        if (emitter.existsInArchive(fqcn)) 
	            serviceIfaceWriter = null;
	    }
	}
}
