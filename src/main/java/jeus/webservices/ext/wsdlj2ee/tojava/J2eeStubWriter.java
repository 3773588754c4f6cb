/*
 * Generates the Java source of client stub methods for WSDL operations, adding an asynchronous
 * begin/end method pair and convenience methods on top of the stub writing inherited from
 * JavaStubWriter. Method signatures come from SEIWriterHelper2, which also reports, through
 * StringHolder out-parameters, the parameter names that the generated bodies must refer to. The
 * generated begin method wraps the prepared _call in an AsyncCall and invokes it. The generated
 * end method waits for the response and rebuilds _call so the inherited response handling can run
 * as it does for a synchronous call.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import com.tmax.axis.wsdl.symbolTable.BindingEntry;
import com.tmax.axis.wsdl.symbolTable.Parameters;
import com.tmax.axis.wsdl.symbolTable.SymbolTable;
import com.tmax.axis.wsdl.toJava.Emitter;
import com.tmax.axis.wsdl.toJava.JavaStubWriter;

import java.io.PrintWriter;

import javax.wsdl.BindingOperation;
import javax.xml.rpc.holders.StringHolder;

public class J2eeStubWriter extends JavaStubWriter {

	
	protected J2eeStubWriter(
			Emitter emitter, 
			BindingEntry bEntry,
			SymbolTable symbolTable)
	{
		super(emitter, bEntry, symbolTable);
		
	}
	
	/**
	 * Emits two methods into pw: the begin method, which starts the call and returns an
	 * IAsyncResult, and the end method, which collects the response; oneway operations get an end
	 * method with no response handling.
	 */
	protected void writeAsyncOperation(PrintWriter            pw,
                                       BindingOperation       operation,
                                       Parameters             parms,
                                       String                 soapAction,
                                       String                 opStyle,
                                       boolean                oneway,
                                       int                    opIndex) {
        // The signature helper fills these with the generated parameter names of the callback and
        // the state object, which the AsyncCall constructor call below refers to.
        StringHolder cbNameHolder = new StringHolder();
        StringHolder stNameHolder = new StringHolder();
                
        String asyncBeginSig = 
            SEIWriterHelper2.makeAsyncBeginMethodSignature(parms, 
                                                           cbNameHolder, 
                                                           stNameHolder);
        
        String callbackName = cbNameHolder.value;
        String stateName = stNameHolder.value;
        
        pw.println("    " + asyncBeginSig + "{");
                
        
                
        // The generated begin method fails fast when the stub has no endpoint, before any call
        // setup is written.
        pw.println("        if (super.cachedEndpoint == null) {");
        pw.println("            throw new com.tmax.axis.NoEndPointException();");
        pw.println("        }");
        writeCallSetting(pw, operation, soapAction, opStyle, opIndex);
        
        pw.println(
            "        jeus.webservices.client.async.impl.AsyncCall _ac = "
            + "new jeus.webservices.client.async.impl.AsyncCall(_call, " 
            + callbackName + "," 
            + stateName
            + ");");

        pw.print(
            "        jeus.webservices.client.async.IAsyncResult _ar = _ac.invoke(");
        pw.print("new java.lang.Object[] {");
        // The operation's arguments are passed as an Object array, in the order writeParameters
        // writes them.
        writeParameters(pw, parms);
        pw.println("});");
        pw.println();
        pw.println("        return _ar;");
        pw.println("    }");
        // End
        pw.println();
        
        // Write the async end method
        String asyncEndSig = 
            SEIWriterHelper2.makeAsyncEndMethodSignature(parms, cbNameHolder);
        
        // cbNameHolder is reused here, so after the end signature is built it holds the name of
        // the end method's result parameter rather than the callback name.
        String resultName = cbNameHolder.value;
        
        pw.println("    " + asyncEndSig + " {");
        pw.println("        java.lang.Object _resp = null;");
        pw.println("        try {");
        pw.println("            _resp = " + resultName + ".getResponse();");
        pw.println("        }");
        pw.println("        catch (java.lang.InterruptedException e) { throw e; }");
        // A RemoteException thrown by the invocation is kept as _resp, so the response handling
        // written below receives it like a returned value; any other target cause is rethrown as
        // the InvocationTargetException.
        pw.println("        catch (java.lang.reflect.InvocationTargetException e) { ");
        pw.println("            java.lang.Throwable target = e.getTargetException();");
        pw.println("            if (target instanceof java.rmi.RemoteException) { _resp = target; }");
        pw.println("            else { throw e; }");
        pw.println("         }");
        pw.println();
        
        // The end method has no _call of its own, so one is declared from the AsyncCall behind the
        // result, for the response-handling code that follows.
        pw.println(
        "        com.tmax.axis.client.Call _call = " 
        + "((jeus.webservices.client.async.impl.AsyncResult)" + resultName + ").getAsyncCall().getCall();");
        
        if (!(oneway)) {
            writeResponseHandling(pw, parms, operation);
        }
        pw.println("    }");
        // End
        pw.println();

    }    
	
	protected void writeConvenienceOperation(PrintWriter          pw,
            BindingOperation     operation,
            Parameters           parms,
            String               soapAction,
            String               opStyle,
            boolean              oneway,
            int                  opIndex) {
		
		// Index 0 holds the synchronous convenience signature and indexes 1 and 2 the asynchronous
		// pair; a null array means that no convenience methods are written.
		String[] sig = 
			SEIWriterHelper2.makeConvenienceMethodSignatures(emitter, parms);
		
		if (sig == null) return;
		
		if (sig[0] != null) writeConvenienceSyncOperation(sig[0], pw, parms);
		
		if (sig[1] != null || sig[2] != null) 
			writeConvenienceAsyncOperation(sig[1], sig[2], pw, parms);
	}
}
