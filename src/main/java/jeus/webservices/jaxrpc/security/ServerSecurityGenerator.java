/*
 * Turns the security section of a server deployment descriptor into handler entries for
 * WSS4JHandler, with each setting carried as a named init parameter. configSecurityHandler is the
 * entry point: it adds one inbound handler, then the outbound handlers, to the caller's list. The
 * outbound side builds a single handler unless the action list repeats Signature or Encrypt. In
 * that case it builds one handler per action, each marked NoSerialization, and appends them in
 * reverse action order after stripping that marker from the last one. All methods are static and
 * share no state; every handler comes from makeNewHandler and every parameter from
 * makeNewParamValue.
 */
package jeus.webservices.jaxrpc.security;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeus.security.base.DecryptionException;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;
import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.PortComponentHandlerType;
import jeus.xml.binding.j2ee.XsdStringType;
import jeus.xml.binding.jeusDD.DecryptionType;
import jeus.xml.binding.jeusDD.EmbeddedKeyType;
import jeus.xml.binding.jeusDD.EncryptionInfoType;
import jeus.xml.binding.jeusDD.EncryptionInfosType;
import jeus.xml.binding.jeusDD.KeystoreType;
import jeus.xml.binding.jeusDD.SecurityReceiverType;
import jeus.xml.binding.jeusDD.SecuritySenderType;
import jeus.xml.binding.jeusDD.SecurityType;
import jeus.xml.binding.jeusDD.SignatureInfoType;
import jeus.xml.binding.jeusDD.SignatureInfosType;
import jeus.xml.binding.jeusDD.SignatureVerificationType;
import jeus.xml.binding.jeusDD.TimeStampType;
import jeus.xml.binding.jeusDD.UserNameTokenSenderType;

/**
 * A class for generating the security info by jeusDD to
 * InitParam of Handlers for each of send and receive in Server side
 *
 */
public class ServerSecurityGenerator {
    /**
     * Mutates the caller's handlers list and requires a non-null security element. The receive
     * handler is added before the send handler, and either is skipped when its descriptor element
     * is not set.
     */
    public static void configSecurityHandler(List handlers,
            SecurityType security) {
        if (security.isSetRequestReceiver())
            configSecurityReceiveHandler(handlers, security.getRequestReceiver());
        if (security.isSetResponseSender())
            configSecuritySendHandler(handlers, security.getResponseSender());

    }

    private static void configSecurityReceiveHandler(List handlers,
            SecurityReceiverType rrType) {

        // for receive
        PortComponentHandlerType handler = makeNewHandler();
        List paramValues = handler.getInitParam();
        // Every handler built in this class starts with deployment=server, ahead of any
        // action-specific parameters.
        paramValues.add(makeNewParamValue("deployment", "server")); // server
        paramValues.add(makeNewParamValue("receive.action", rrType.getActionList()));
        paramValues.add(makeNewParamValue("send.action", "NoSecurity"));
        
        
        // An explicit observeActionOrder value wins; otherwise the schema default is written, so
        // the parameter is always present with a true or false string.
        if (rrType.isSetObserveActionOrder())
            paramValues.add(makeNewParamValue("receive.observeActionOrderAtReceiving",
                    rrType.isObserveActionOrder().toString()));
        else
            paramValues.add(makeNewParamValue("receive.observeActionOrderAtReceiving",
                    Boolean.toString(rrType.getDefaultObserveActionOrder())));

        if (rrType.getPasswordCallbackClass() != null) {
            paramValues.add(makeNewParamValue("receive.passwordCallbackClass",
                    rrType.getPasswordCallbackClass()));
        }

        // Time-to-live also turns on millisecond precision and optional timestamp signing.
        // Aberration and precision are checked separately, so they are written even when
        // time-to-live is absent.
        TimeStampType tst = rrType.getTimeStamp();
        if (tst != null) {
            BigInteger ttl = tst.getTimeToLive();
            if (ttl != null) {
                paramValues.add(makeNewParamValue("receive.timeToLive", ttl.toString()));
                paramValues.add(makeNewParamValue("receive.precisionInMilliseconds", "true"));
                // Comparing against Boolean.TRUE treats a null requireSignature as false without
                // unboxing.
                if (Boolean.TRUE.equals(tst.isRequireSignature()))
                    paramValues.add(makeNewParamValue("receive.signTimestamp", "true"));
            }
            
            BigInteger abbr = tst.getAberration();
            if (abbr != null) {
                paramValues.add(makeNewParamValue("receive.aberration", abbr.toString()));
            }

            BigInteger pre = tst.getPrecision();
            if (pre != null) {
                paramValues.add(makeNewParamValue("receive.precision", pre.toString()));
            }
        }

        DecryptionType decType = rrType.getDecryption();
        if (decType != null) {
            KeystoreType ksType = decType.getKeystore();
            if (ksType != null) {
                paramValues.add(makeNewParamValue("receive.decKeyType", ksType.getKeyType()));
                // The stored keystore password is decrypted before use. If decryption fails, the
                // error is logged and the parameter is still added with a null value, so the key
                // name is always present.
                try {
					paramValues.add(makeNewParamValue(
							"receive.decKeystorePassword", 
							EncryptionUtil.decryptPassword(ksType.getKeystorePassword())));
				} catch (DecryptionException e) {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._73_LEVEL))
						LoggerUtil.logger.log(JeusMessage_Security._73_LEVEL, JeusMessage_Security._73, e);
					paramValues
							.add(makeNewParamValue("receive.decKeystorePassword",
									null));
				}
                paramValues.add(makeNewParamValue("receive.decKeystoreFilename", ksType
                        .getKeystoreFilename()));
            }
        }

        SignatureVerificationType svType = rrType.getSignatureVerification();
        if (svType != null) {
            KeystoreType ksType = svType.getKeystore();
            if (ksType != null) {
                paramValues.add(makeNewParamValue("receive.sigKeyType", ksType.getKeyType()));
                // Same decryption as for the decryption keystore, but a failure here is not
                // logged; the parameter is added with a null value.
                try {
					paramValues.add(makeNewParamValue(
							"receive.sigKeystorePassword", 
							EncryptionUtil.decryptPassword(ksType.getKeystorePassword())));
				} catch (DecryptionException e) {
					paramValues
							.add(makeNewParamValue("receive.sigKeystorePassword",
									null));
				}
                paramValues.add(makeNewParamValue("receive.sigKeystoreFilename", ksType
                        .getKeystoreFilename()));
            }
        }

        // add handler in securityHandlerList
        handlers.add(handler);
    }

    /**
     * Chooses between one combined outbound handler and several single-purpose handlers, depending
     * on whether Signature or Encrypt appears more than once in the action list. For example,
     * "Timestamp Signature Encrypt" takes the single-handler path, while "Signature Encrypt
     * Signature" takes the split path.
     */
    private static void configSecuritySendHandler(List handlers,
            SecuritySenderType rsType) {
        // for send param config
        // ActionList is security operation (Executed order from left to right)
        PortComponentHandlerType handler; 
        boolean duplicateActionExist = checkDuplicateActionExist(rsType.getActionList());
        if (!duplicateActionExist) {     
	        handler = makeNewHandler();
	        List paramValues = handler.getInitParam();
	        paramValues.add(makeNewParamValue("deployment", "server")); // server
	        paramValues.add(makeNewParamValue("send.action", rsType.getActionList()));
	        paramValues.add(makeNewParamValue("receive.action", "NoSecurity"));
	        // Common sender settings (callback class, user, timestamp) are written before the
	        // per-action settings, so each handler gets them.
	        configHandlerByCommonInfo(paramValues, rsType);
	
	        // UsernameToken
	        UserNameTokenSenderType untsType = rsType.getUserNameToken();
	
	        if (untsType != null)
	        	configUTHandlerByUserNameTokenSenderType(paramValues, untsType);        
	
	        SignatureInfosType sInfosType = rsType.getSignatureInfos();
	        if (sInfosType != null) {
	            List sInfoList = sInfosType.getSignatureInfo();
	            // With a single combined handler, every signature info's parameters go into the
	            // same list. Repeated keys such as send.sigKeyType then appear more than once.
	            for (int i = 0; i < sInfoList.size(); i++) {
	            	SignatureInfoType sInfoType = (SignatureInfoType)sInfoList.get(i);
	                configSigHandlerBySigInfoType(paramValues, sInfoType);
	            }
	        }
	
	        EncryptionInfosType eInfosType = rsType.getEncryptionInfos();
	        if (eInfosType != null) {
	            List eInfoList = eInfosType.getEncryptionInfo();
	            for (int i = 0; i < eInfoList.size(); i++) {
	            	EncryptionInfoType eInfoType = (EncryptionInfoType)eInfoList.get(i);
	                configEncHandlerByEncInfoType(paramValues, eInfoType);
	            }
	        }
	
	        // add handler in securityHandlerList
	        handlers.add(handler);
        } else {
        	// for additional signatureInfo or encryptionInfo
        	List securityTempSigHandlerList = new ArrayList();
        	List securityTempEncHandlerList = new ArrayList();

        	SignatureInfosType sInfosType = rsType.getSignatureInfos();
	        if (sInfosType != null) {
	            List sInfoList = sInfosType.getSignatureInfo();
	            for (int i = 0; i < sInfoList.size(); i++) {
	            	SignatureInfoType sInfoType = (SignatureInfoType) sInfoList.get(i);
	            	// Each signature info gets its own handler whose action is just "Signature
	            	// NoSerialization". The common info is copied into it because every handler is
	            	// configured on its own.
	            	PortComponentHandlerType additionalSigHandler = makeNewHandler();
	    	        List paramValues = additionalSigHandler.getInitParam();
	    	        paramValues.add(makeNewParamValue("deployment", "server")); 
	    	        paramValues.add(makeNewParamValue("send.action", "Signature NoSerialization"));
	    	        paramValues.add(makeNewParamValue("receive.action", "NoSecurity"));
	    	        configHandlerByCommonInfo(paramValues, rsType);
	    	        configSigHandlerBySigInfoType(paramValues, sInfoType);
	    	        securityTempSigHandlerList.add(additionalSigHandler);
	            }
	        }
	        
	        EncryptionInfosType eInfosType = rsType.getEncryptionInfos();
	        if (eInfosType != null) {
	            List eInfoList = eInfosType.getEncryptionInfo();
	            for (int i = 0; i < eInfoList.size(); i++) {
	            	EncryptionInfoType eInfoType = (EncryptionInfoType) eInfoList.get(i);
	            	// Encryption infos are handled like signature infos, one handler each, with
	            	// action "Encrypt NoSerialization".
	            	PortComponentHandlerType additionalEncHandler = makeNewHandler();
	    	        List paramValues = additionalEncHandler.getInitParam();
	    	        paramValues.add(makeNewParamValue("deployment", "server")); 
	    	        paramValues.add(makeNewParamValue("send.action", "Encrypt NoSerialization"));
	    	        paramValues.add(makeNewParamValue("receive.action", "NoSecurity"));
	    	        configHandlerByCommonInfo(paramValues, rsType);
	    	        configEncHandlerByEncInfoType(paramValues, eInfoType);
	            	securityTempEncHandlerList.add(additionalEncHandler);
	            }
	        }
	        
	        // Tokens other than Signature and Encrypt have no handler yet; the reorder step
	        // creates those and decides the final order in handlers.
	        reorderHandlerByDefaultAction(rsType, rsType.getActionList(), handlers, securityTempSigHandlerList, securityTempEncHandlerList);
        }
    }
    
    // checking existence of many Encrypt or many Signature
    private static boolean checkDuplicateActionExist(String actionList) {
    	String[] action = actionList.split(" ");
    	boolean sigActionExist = false;
    	boolean encActionExist = false;
    	for (int i = 0; i < action.length; i++) {
    		if (action[i].equalsIgnoreCase("Signature")) {
    			if (sigActionExist)
    				return true;
    			else {
    				sigActionExist = true;
    			}
    		}
    		if (action[i].equalsIgnoreCase("Encrypt")) {
    			if (encActionExist)
    				return true;
    			else {
    				encActionExist = true;
    			}
    		}
    	}
    	return false;
    }
    
    // These sub method based on configSecuritySendHandler()

    private static void configHandlerByCommonInfo(List tempParamValues, SecuritySenderType rsType) {
        if (rsType.getPasswordCallbackClass() != null) {
            tempParamValues.add(makeNewParamValue("send.passwordCallbackClass", rsType
                    .getPasswordCallbackClass()));
        }

        tempParamValues.add(makeNewParamValue("send.user", rsType.getUser()));
        
        TimeStampType tst = rsType.getTimeStamp();
        if (tst != null) {
        	BigInteger ttl = tst.getTimeToLive();
            if (ttl != null) {
                tempParamValues.add(makeNewParamValue("send.timeToLive", ttl.toString()));
                // As on the receive side, a time-to-live switches on millisecond precision. Unlike
                // the receive side, aberration is written only when time-to-live is present.
                tempParamValues.add(makeNewParamValue("send.precisionInMilliseconds", "true"));
                Boolean isRequireSignature = tst.isRequireSignature();
                // The null check comes first because unboxing a null Boolean would throw.
                if (isRequireSignature != null && isRequireSignature)
                    tempParamValues.add(makeNewParamValue("send.signTimestamp", "true"));
                BigInteger abbr = tst.getAberration();
                if (abbr != null) {
                    tempParamValues.add(makeNewParamValue("send.aberration", abbr.toString()));
                }
            }
        }
    
    }
    
    /**
     * The null guard matters for configNonDuplicateHandlerByAction, which passes
     * getUserNameToken() without checking it. Each setting is written only when present.
     */
    private static void configUTHandlerByUserNameTokenSenderType(List tempParamValues, UserNameTokenSenderType untsType) {
    	if (untsType != null) {
            String passwordType = untsType.getPasswordType() != null ? untsType.getPasswordType().value() : null; 
            if (passwordType != null)
            	tempParamValues.add(makeNewParamValue("send.passwordType", passwordType));
            String userTokenElements = untsType.getUserTokenElements(); 
            if (userTokenElements != null) 
            	tempParamValues.add(makeNewParamValue("send.addUTElements", userTokenElements));
        }
    }

    /**
     * Appends signing settings for one signature info. Key type, password and file name are
     * written only when a keystore is configured.
     */
    private static void configSigHandlerBySigInfoType(List tempParamValues,
            SignatureInfoType sInfoType) {
        if (sInfoType.getSignatureParts() != null)
            tempParamValues.add(makeNewParamValue("send.signatureParts", sInfoType
                    .getSignatureParts()));

        if (sInfoType.getKeyIdentifier() != null)
            tempParamValues.add(makeNewParamValue("send.signatureKeyIdentifier", sInfoType
                    .getKeyIdentifier().value()));

        KeystoreType ksType = sInfoType.getKeystore();
        if (ksType != null) {
            String sigKeyType = ksType.getKeyType();
            String sigKeystorePassword;
			try {
				sigKeystorePassword = EncryptionUtil
						.decryptPassword(ksType.getKeystorePassword());
			} catch (DecryptionException e) {
				if (LoggerUtil.logger.isLoggable(JeusMessage_Security._73_LEVEL))
					LoggerUtil.logger.log(JeusMessage_Security._73_LEVEL, JeusMessage_Security._73, e);
				// If decryption fails, the configured password string is used as it is, unlike the
				// encryption and receive paths, which write null.
				sigKeystorePassword = ksType.getKeystorePassword();
			}
            String sigKeystoreFilename = ksType.getKeystoreFilename();

            tempParamValues.add(makeNewParamValue("send.sigKeyType", sigKeyType));
            tempParamValues.add(makeNewParamValue("send.sigKeystorePassword",
                    sigKeystorePassword));
            tempParamValues.add(makeNewParamValue("send.sigKeystoreFilename",
                    sigKeystoreFilename));
        }
    }

    /**
     * Appends encryption settings for one encryption info. Optional elements are skipped when
     * null, and the keystore and embedded-key parameters are written only when those elements are
     * present.
     */
    private static void configEncHandlerByEncInfoType(List tempParamValues,
            EncryptionInfoType eInfoType) {
        if (eInfoType.getEncryptionParts() != null)
            tempParamValues.add(makeNewParamValue("send.encryptionParts", eInfoType
                    .getEncryptionParts()));

        if (eInfoType.getEncryptionAlgorithm() != null)
            tempParamValues.add(makeNewParamValue("send.encryptionSymAlgorithm", eInfoType
                    .getEncryptionAlgorithm().value()));

        if (eInfoType.getEncryptionUser() != null)
            tempParamValues.add(makeNewParamValue("send.encryptionUser", eInfoType
                    .getEncryptionUser()));

        if (eInfoType.getKeyIdentifier() != null)
            tempParamValues.add(makeNewParamValue("send.encryptionKeyIdentifier", eInfoType
                    .getKeyIdentifier().value()));

        // Encryption, Keystore has configured same as in Decryption

        KeystoreType ksType = eInfoType.getKeystore();
        if (ksType != null) {
            String encKeyType = ksType.getKeyType();
            String encKeystorePassword;
            try {
				encKeystorePassword = EncryptionUtil
						.decryptPassword(ksType.getKeystorePassword());
			} catch (DecryptionException e) {				
				if (LoggerUtil.logger.isLoggable(JeusMessage_Security._73_LEVEL))
					LoggerUtil.logger.log(JeusMessage_Security._73_LEVEL, JeusMessage_Security._73, e);
				// A failed decryption leaves the encryption keystore password null, after logging.
				encKeystorePassword = null;
			}
            String encKeystoreFilename = ksType.getKeystoreFilename();

            tempParamValues.add(makeNewParamValue("send.encKeyType", encKeyType));
            tempParamValues.add(makeNewParamValue("send.encKeystorePassword",
                    encKeystorePassword));
            tempParamValues.add(makeNewParamValue("send.encKeystoreFilename",
                    encKeystoreFilename));
        }

        // For EmbeddedKey
        EmbeddedKeyType embeddedKeyType = eInfoType.getEmbeddedKey();
        // An embedded key adds its callback class and key name independently, each only when set.
        if (embeddedKeyType != null) {
            if (embeddedKeyType.getEmbeddedKeyCallbackClass() != null)
                tempParamValues.add(makeNewParamValue("send.EmbeddedKeyCallbackClass",
                        embeddedKeyType.getEmbeddedKeyCallbackClass()));
            if (embeddedKeyType.getKeyName() != null)
                tempParamValues.add(makeNewParamValue("send.EmbeddedKeyName",
                        embeddedKeyType.getKeyName()));
        }
    }

    /**
     * Walks the action list left to right and collects one handler per token into tempHandlers.
     * The nth Signature token takes the nth signature handler and the nth Encrypt token the nth
     * encryption handler; tokens beyond the number of prepared handlers are skipped. Any other
     * token gets a fresh handler. Example: "Signature Encrypt Signature" with two signature infos
     * and one encryption info gives [sig0, enc0, sig1].
     */
    private static void reorderHandlerByDefaultAction(SecuritySenderType rsType, String actionListString, List handlers, List securityTempSigHandlerList, List securityTempEncHandlerList) {
    	List tempHandlers = new ArrayList();
    	String[] action = actionListString.split(" ");
    	int sigCount = 0;
    	int encCount = 0;
    	for (int i = 0; i < action.length; i++) {
    		// Consecutive spaces make empty tokens from split, and these are ignored here.
    		if (!action[i].equals("")) {
	    		if (action[i].equalsIgnoreCase("Signature")) {
	    			// The bound check stops a Signature token that has no matching signature info
	    			// from reading past the end of the prepared list.
	    			if (sigCount <= securityTempSigHandlerList.size()-1) { 
	    				tempHandlers.add(securityTempSigHandlerList.get(sigCount));
	    				sigCount++;
	    			}    				
	    		} else if (action[i].equalsIgnoreCase("Encrypt")) {
	    			if (encCount <= securityTempEncHandlerList.size()-1) { 
	    				tempHandlers.add(securityTempEncHandlerList.get(encCount));
	    				encCount++;
	    			}
	    		} else {
	    			// for default security handler
	    			PortComponentHandlerType handlerToAdd = configNonDuplicateHandlerByAction(rsType, action[i]);
	    			tempHandlers.add(handlerToAdd);
	    		}
    		}
    	}
    	
    	// delete the last added additional handler's Serialization
    	PortComponentHandlerType lastHandler = (PortComponentHandlerType) tempHandlers.get(tempHandlers.size()-1);
    	String oldAction = "";
    	for (Iterator iter = lastHandler.getInitParam().iterator(); iter.hasNext(); ) {
            ParamValueType next = (ParamValueType) iter.next();
            if (next.getParamName().getValue().equals("send.action")) {
                oldAction = next.getParamValue().getValue();
                String newAction = oldAction.replaceAll("NoSerialization", "").trim();
                
                // A new XsdStringType replaces the old value object instead of editing it.
                XsdStringType xsdString = new XsdStringType();
                xsdString.setValue(newAction);
                next.setParamValue(xsdString);
            } 
    	}
    	
    	// Handlers are appended in reverse action order, so the last action's handler, the only
    	// one that serializes, comes first. In the example above, handlers receives sig1, enc0,
    	// sig0.
    	for (int i = tempHandlers.size()-1; i >= 0; i--) {
    		handlers.add(tempHandlers.get(i));
    	}
    }
    
    // configuration in reorderHandlerByDefaultAction()
    private static PortComponentHandlerType configNonDuplicateHandlerByAction(SecuritySenderType rsType, String action) {
    	PortComponentHandlerType handler = makeNewHandler();
        List paramValues = handler.getInitParam();
        paramValues.add(makeNewParamValue("deployment", "server"));
        paramValues.add(makeNewParamValue("send.action", action + " " + "NoSerialization"));
        paramValues.add(makeNewParamValue("receive.action", "NoSecurity"));
    	configHandlerByCommonInfo(paramValues, rsType);
    	if (action.equalsIgnoreCase("UsernameToken")) {
    		UserNameTokenSenderType untsType = rsType.getUserNameToken();
    		configUTHandlerByUserNameTokenSenderType(paramValues, untsType);
    	}
        return handler;
    }    
    
    /**
     * Wraps a name and value in descriptor binding objects. A null value is stored as it is, which
     * the password fallbacks above rely on.
     */
    private static ParamValueType makeNewParamValue(String name, String value) {
        ParamValueType paramValue = new ParamValueType();
        jeus.xml.binding.j2ee.String key = new jeus.xml.binding.j2ee.String();
        key.setValue(name);
        paramValue.setParamName(key);
        XsdStringType valueString = new XsdStringType();
        valueString.setValue(value);
        paramValue.setParamValue(valueString);
        return paramValue;
    }

    /**
     * Creates an empty WSS4JHandler entry with a generated name. Callers then add init params to
     * the live list that getInitParam returns.
     */
    private static PortComponentHandlerType makeNewHandler() {
        // get a handler class by using "FullyQualifiedClassType"
        FullyQualifiedClassType classType = new FullyQualifiedClassType();
        classType.setValue(WSS4JHandler.class.getName());

        // set handler
        PortComponentHandlerType handler = new PortComponentHandlerType();
        handler.setHandlerClass(classType);

        // for new handler, make new handler name
        jeus.xml.binding.j2ee.String handlerNameString = new jeus.xml.binding.j2ee.String();
        // The name is "WSS4JHandler" followed by the handler object's hashCode, so names differ
        // only as far as those hash codes differ.
        handlerNameString.setValue("WSS4JHandler" + handler.hashCode());
        handler.setHandlerName(handlerNameString);
        // The same generated name is also written as an init param under
        // HandlerChainImpl.HANDLER_NAME, so it is the first parameter in every handler built here,
        // ahead of deployment.
        handler.getInitParam().add(
                makeNewParamValue(HandlerChainImpl.HANDLER_NAME, "WSS4JHandler"
                        + handler.hashCode()));
        return handler;
    }   
}
