/*
 * Builds Java method signature strings for the async and convenience variants of an operation from
 * the data in its Parameters. The begin signature is the sync parameters plus a callback and a
 * state argument, and it returns the async result interface. The end signature is the holder
 * parameters plus the result handle. It returns the sync return type and declares the interrupt
 * and invocation exceptions as well as the operation's faults. The convenience signatures swap
 * types through getConvenienceType and return a three-slot array. Holders let callers learn the
 * parameter names that were actually chosen.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import com.tmax.axis.wsdl.symbolTable.Parameters;
import com.tmax.axis.wsdl.toJava.Emitter;
import com.tmax.axis.wsdl.toJava.SEIWriterHelper;

import java.util.Vector;

import javax.xml.rpc.holders.StringHolder;

public class SEIWriterHelper2 extends SEIWriterHelper {
    
    /**
     * The names are fully qualified, so generated source can use them without import statements.
     */
    public static final String ASYNC_RESULT_INTF_NAME =
        "jeus.webservices.client.async.IAsyncResult";
    
    public static final String ASYNC_CALLBACK_INTF_NAME =
        "jeus.webservices.client.async.IAsyncCallback";
    
    
    public static String getAsyncResultInterfaceName() {
        return ASYNC_RESULT_INTF_NAME;
    }
    
    public static String getAsyncCallbackInterfaceName() {
        return ASYNC_CALLBACK_INTF_NAME;
    }
    
    
    /**
     * Example: sigParams "int a" gives the list "int a,
     * jeus.webservices.client.async.IAsyncCallback _asyncCallback, java.lang.Object _state". Empty
     * or null sigParams gives no leading comma.
     */
    public static String makeAsyncBeginMethodSignature(
                                 Parameters parms,
                                 StringHolder callBackNameHolder,
                                 StringHolder stateNameHolder) {
        
        String methodName = makeFirstCharToUpper(parms.sigMethodName);
        String params = "";
        
        if (parms.sigParams != null && parms.sigParams.length() > 0)
            params += parms.sigParams + ", ";
        
        String callBackName = "_asyncCallback";
        // The default name is passed through getUniqueParamName with the operation's parameters.
        // The resulting name, not the default, is what goes into the signature and the holder.
        callBackName = getUniqueParamName(parms, callBackName);
        
        if (callBackNameHolder != null) 
            callBackNameHolder.value = callBackName;
        
        params += getAsyncCallbackInterfaceName() + " " + callBackName;
        
        String stateName = "_state";
        stateName = getUniqueParamName(parms, stateName);
        
        if (stateNameHolder != null)
            stateNameHolder.value = stateName;

        params += ", java.lang.Object " + stateName;

        String signature =
            "public " + getAsyncResultInterfaceName() + " " + 
            "begin" + methodName + 
            "(" + params + 
            ") throws java.rmi.RemoteException";

        return signature;
    }
    
    public static String makeAsyncEndMethodSignature(Parameters parms,
                                 StringHolder resultNameHolder) {
        
        String methodName = makeFirstCharToUpper(parms.sigMethodName);
        
        return makeAsyncEndMethodSignature(
                           parms.sigReturnType, 
                           "end" + methodName,
                           parms, 
                           resultNameHolder);
    }
    

    /**
     * Holder parameters come first and the result handle last. Example: with no holder params and
     * no faults, the list is "(jeus.webservices.client.async.IAsyncResult _ar)" followed by the
     * three fixed throws entries.
     */
    public static String makeAsyncEndMethodSignature(String retType,
                                 String methodName, 
                                 Parameters parms,
                                 StringHolder resultNameHolder) {

        String holderParams = "";

        if (parms.sigHolderParams != null &&
            parms.sigHolderParams.length() > 0)
            holderParams = parms.sigHolderParams + ", ";
            
        String resultName = "_ar";
        // Like the callback and state names, the result name is passed through getUniqueParamName
        // before it is used and reported through the holder.
        resultName = getUniqueParamName(parms, resultName);

        if (resultNameHolder != null)
            resultNameHolder.value = resultName;

        String signature =
            "public "   + retType    + " " +
                                                  
            methodName  +                                
                                                  
            "(" + holderParams +
            getAsyncResultInterfaceName() + " "  +                      
            resultName + ") " +                              
                                                  
            "throws java.rmi.RemoteException" +
            ", java.lang.InterruptedException" +
            ", java.lang.reflect.InvocationTargetException";

        // add the declared exceptions if any
        if (parms.sigException != null && parms.sigException.length() > 0)
            signature += ", " + parms.sigException;
        
        return signature;
    }

    /**
     * Returns null when getConvenienceType leaves the return type and every parameter type
     * unchanged. Otherwise it returns [sync, async begin or null, async end or null].
     */
    public static String[] makeConvenienceMethodSignatures(
                               Emitter emitter, 
                               Parameters parms) {
    	
    	boolean isConvenient 			= false;
    	boolean isDifferentReturnType 	= false;
        String retType = getConvenienceType(emitter, parms.sigReturnType);

		if (!retType.equals(parms.sigReturnType)) {
			isConvenient 		  = true;
			isDifferentReturnType = true;
		}
        
    	Vector paramTypes = parms.sigParamTypes;
    	boolean overrided = false;
    	String parameters = "";
    	
    	// Example: types int and T, where only T converts to U, with names a and b, give "int a,U
    	// b". The separator is a comma without a space.
    	for (int i = 0; i < paramTypes.size(); ++i) {
    		String paramType = (String) paramTypes.get(i);
    		
            String cvType = getConvenienceType(emitter, paramType);
            if (!paramType.equals(cvType)) {
            	parameters += cvType;
                overrided = true;
                isConvenient = true;
            } else {
            	parameters += paramType;
            }
            
    		parameters += " " + (String) parms.sigParamNames.get(i);
    		
    		// The first test always holds because i starts at 0. The comma is added after every
    		// parameter except the last.
    		if (0 <= i && i < paramTypes.size() - 1) {
    			parameters += ",";
    		}
    	}

    	if (!isConvenient) return null;

        String methodName = makeFirstCharToUpper(parms.sigMethodName);
        
        // When a parameter type changed, the original name is kept, because the new method differs
        // by parameters. When only the return type changed, the "convenience" prefix is needed,
        // because Java cannot overload on return type alone.
        if (overrided)
            methodName = parms.sigMethodName;
        else
            methodName = "convenience" + makeFirstCharToUpper(parms.sigMethodName);

        String exception = "java.rmi.RemoteException";
        if (parms.sigException != null && parms.sigException.length() > 0) {
            exception += ", " + parms.sigException;
        }
        
        String cvSig = "public " + 
                       retType + " " + 
                       methodName + 
                       "(" + parameters + ") " +
                       "throws " + exception;
        
        String cvAsyncBeginSig = null;
        String cvAsyncEndSig = null;
        
        // An async begin variant is produced only when parameter types changed. It uses the fixed
        // names _asyncCallback and _state, not names from getUniqueParamName.
        if (overrided) {
            String asyncBeginParams = parameters;
            
            if (parameters.length() > 0) asyncBeginParams += ", ";
            
            asyncBeginParams +=
                getAsyncCallbackInterfaceName() + 
                " _asyncCallback, " +
                "java.lang.Object _state";

            cvAsyncBeginSig =
                    "public " + getAsyncResultInterfaceName() + " " + 
                    "begin" + makeFirstCharToUpper(methodName) + 
                    "(" + asyncBeginParams + ") " +
                    "throws java.rmi.RemoteException";

        }
        
        // An end variant is produced only when the return type changed. Its name builds on
        // methodName as set above, so it carries the "convenience" prefix when no parameter type
        // changed. Its holder parameters and faults still come from the original parms.
        if (isDifferentReturnType) {
            methodName = "endConvenience" + makeFirstCharToUpper(methodName);
            
            cvAsyncEndSig = makeAsyncEndMethodSignature(retType,
                                                        methodName,
                                                        parms,
                                                        null);
        }
        
        // Slot 0 is always set here. Slots 1 and 2 are null when their variant was not needed.
        String[] ret = new String[3];
        
        ret[0] = cvSig;
        ret[1] = cvAsyncBeginSig;
        ret[2] = cvAsyncEndSig;
        
        return ret;
    }
}
