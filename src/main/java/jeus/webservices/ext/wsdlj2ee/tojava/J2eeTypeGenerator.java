/*
 * Chooses the writers for one schema type and swaps in J2EE bean and enum writers. The holder
 * writer is dropped when its class already exists in the emitter's archive. When
 * forceSoapelementForPart is on, non-fault beans and enums get no writer at all and the type is
 * marked unreferenced.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import com.tmax.axis.wsdl.symbolTable.SymbolTable;
import com.tmax.axis.wsdl.symbolTable.TypeEntry;
import com.tmax.axis.wsdl.toJava.Emitter;
import com.tmax.axis.wsdl.toJava.JavaBeanFaultWriter;
import com.tmax.axis.wsdl.toJava.JavaClassWriter;
import com.tmax.axis.wsdl.toJava.JavaTypeWriter;
import com.tmax.axis.wsdl.toJava.JavaWriter;

import java.util.Vector;

public class J2eeTypeGenerator extends JavaTypeWriter {

	private J2eeEmitter emitter = null;
	
	public J2eeTypeGenerator(Emitter emitter, TypeEntry type, SymbolTable symbolTable) {
        super(emitter, type, symbolTable);
        // The cast needs a J2eeEmitter, because existsInArchive is only reached through that type.
        this.emitter = (J2eeEmitter)emitter;
	}
	
	/**
	 * Only holderWriter is examined or changed here, and only when one was set up.
	 */
	protected void setGenerators() {
		JavaClassWriter classWriter = null;
		String fqcn = null;
		if (holderWriter != null) {
		    classWriter = (JavaClassWriter)holderWriter;
		    fqcn = classWriter.getFullQualifiedClassName();
		    if (emitter.existsInArchive(fqcn)) 
		      holderWriter = null;
		}
	}
	
    protected JavaWriter getBeanWriter(Emitter emitter, 
										TypeEntry type, 
										TypeEntry base) {
		JavaWriter writer = super.getBeanWriter(emitter, type, base);
		Vector elements = type.getContainedElements();
        Vector attributes = type.getContainedAttributes();

		// Fault writers are returned before the option check, so fault classes are still written
		// when forceSoapelementForPart is on.
		if (writer instanceof JavaBeanFaultWriter) return writer;
		
		// We don't need to write the bean of part types when
		// "forceSoapelementForPart" option is true
		if (((J2eeEmitter)emitter).isForceSoapelementForPart()) {
			// The type is marked unreferenced and no writer is returned, so no bean class is
			// generated for it.
			type.setIsReferenced(false);
			writer = null;
			return writer;
		} else {				
	        // The writer from the parent class is replaced. Its helper writer is built first and
	        // passed into the J2EE bean writer with the same elements, base and attributes.
	        JavaWriter helperWriter = getBeanHelperWriter(emitter, type, 
														  elements, base, 
														  attributes);
        	writer = new J2eeBeanWriter(emitter, type, elements, base,
                    					 attributes, helperWriter);
		}
        
        return writer;
	}

	protected JavaWriter getEnumTypeWriter(Emitter emitter, TypeEntry type, Vector v) {
		JavaWriter writer;
		
		// Enums follow the same rule as beans: no writer and an unreferenced type when the option
		// is on.
		if (((J2eeEmitter)emitter).isForceSoapelementForPart()) {
			type.setIsReferenced(false);
			writer = null;
			return writer;
		} else {
			JavaWriter helperWriter = getEnumHelperWriter(emitter, type, v);
			writer = new J2eeEnumTypeWriter(emitter, type, v, helperWriter);
		}
		
		return writer;
	}
	
}
