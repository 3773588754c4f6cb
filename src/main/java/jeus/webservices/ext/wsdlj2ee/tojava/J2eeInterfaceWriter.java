/*
 * Extends the endpoint-interface writer so each operation also gets MIME holder classes and extra
 * method declarations. After the inherited declaration for an operation is written, a holder
 * generator runs for each parameter that qualifies. The async begin/end declarations and the
 * convenience declarations come from signature strings built by SEIWriterHelper2. J2eeStubWriter
 * gets its signatures from the same helper calls, so the interface declarations and the stub
 * bodies line up. Every declaration is printed with a four-space indent, a trailing semicolon and
 * a blank line.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import com.tmax.axis.wsdl.gen.Generator;
import com.tmax.axis.wsdl.symbolTable.BindingEntry;
import com.tmax.axis.wsdl.symbolTable.Parameter;
import com.tmax.axis.wsdl.symbolTable.Parameters;
import com.tmax.axis.wsdl.symbolTable.PortTypeEntry;
import com.tmax.axis.wsdl.symbolTable.SymbolTable;
import com.tmax.axis.wsdl.toJava.Emitter;
import com.tmax.axis.wsdl.toJava.JavaInterfaceWriter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.wsdl.Operation;

public class J2eeInterfaceWriter extends JavaInterfaceWriter {

	protected J2eeInterfaceWriter(
			Emitter emitter,
			PortTypeEntry ptEntry,
			BindingEntry bEntry,
			SymbolTable symbolTable)
	{
		super(emitter, ptEntry, bEntry, symbolTable);
	}
	
	protected void writeOperation(PrintWriter pw, Operation operation)
	        throws IOException {

		// The inherited declaration for the operation is written first, so any holder classes are
		// generated after it.
		super.writeOperation(pw, operation);
		
		Parameters  parms = bEntry.getParameters(operation);

        // Generate MIME holder classes for non-IN parameters that are not plain text
		for (int i = 0; parms != null && i < parms.list.size(); ++i) {
		    Parameter parm = (Parameter)parms.list.get(i);
		    // Only parameters whose mode is not 1 and whose MIME info carries a non-null type go
		    // on to the text/plain test.
		    if (parm.getMode() != 1 &&
                parm.getMIMEInfo() != null && parm.getMIMEInfo().getType() != null) {
		        
                if(!"text/plain".equals(parm.getMIMEInfo().getType())) {
                    // A new generator is built for each qualifying parameter and run at once. Its
                    // output goes through its own generate call, not through pw.
                    Generator holderWriter
                            = getMimeHolderWriter(this.emitter, parm);
    
                    holderWriter.generate();
                }
		    } 
		}
	}

	protected void writeAsynOperation(PrintWriter pw, Operation operation) {
	    // Null holders are passed to the signature builders because an interface declaration never
	    // needs the generated callback, state or result parameter names.
	    Parameters  parms = bEntry.getParameters(operation);
	    
	    pw.println("    // Async begin method for " +
	               parms.sigMethodName);
	    
	    String asyncBeginSig =
	        SEIWriterHelper2.makeAsyncBeginMethodSignature(parms, null, null);
	    
	    pw.println("    " + asyncBeginSig + ";");
	    pw.println();
	    
	    
	    pw.println("    // Async end method for " +
	               parms.sigMethodName);
	    
	    String asyncEndSig =
	        SEIWriterHelper2.makeAsyncEndMethodSignature(parms, null);
	    
	    pw.println("    " + asyncEndSig + ";");
	    pw.println();
	}
	
    protected void writeConvenienceOperation(PrintWriter    pw,
                                             Operation      operation) {
        Parameters  parms = bEntry.getParameters(operation);
        
        String[] signatures = 
            SEIWriterHelper2.makeConvenienceMethodSignatures(this.emitter, parms);
        
        // The helper returns null when neither the return type nor any parameter type has a
        // convenience type, so nothing is written for that operation.
        if (signatures == null) return;
        
        // Write a convenience method. It differs from the sync operation
        // in the parameter types or the return type.
        pw.println("    // Convenience method for " +
                   parms.sigMethodName);
        
        // Slot 0 holds the sync convenience signature. The helper sets it whenever it returns an
        // array, so it is printed without a null check.
        pw.println("    " + signatures[0] + ";");
        pw.println();
        
        // Write a convenient async begin method if needed
        
        if (signatures[1] != null) {
            pw.println("    // Convenience method for async begin method for " +
                       parms.sigMethodName);

            pw.println("    " + signatures[1] + ";");
            pw.println();
        }

        // Write a convenient async end method if needed
        if (signatures[2] != null) {
            pw.println("    // Convenience method for async end method for " +
                       parms.sigMethodName);

            pw.println("    " + signatures[2] + ";");
            pw.println();
        }
    }
    
    
    
    /**
     * This factory is protected so a subclass can return a different holder generator without
     * changing writeOperation.
     */
    protected Generator getMimeHolderWriter(Emitter emitter,
                                            Parameter parameter) {
    
        return new J2eeMimeHolderWriter(emitter, parameter);
    }
}
