/*
 * Extends the WSIT symmetric binding processor and changes only its close step: when the binding's
 * protection order is sign-then-encrypt, the primary encryption target held by the superclass is
 * inserted into the shared policy container. The constructor passes every argument unchanged to
 * the superclass, so all other policy processing is inherited.
 */
package jeus.webservices.wsit.ws.security.impl.policyconv;

import com.sun.xml.ws.security.impl.policyconv.XWSSPolicyContainer;
import com.sun.xml.ws.security.policy.Binding;
import com.sun.xml.ws.security.policy.EncryptedElements;
import com.sun.xml.ws.security.policy.EncryptedParts;
import com.sun.xml.ws.security.policy.SignedElements;
import com.sun.xml.ws.security.policy.SignedParts;
import com.sun.xml.ws.security.policy.SymmetricBinding;

import java.util.Vector;

import jeus.util.logging.JeusLogger;

/**
 * SymmetricBindingProcessor inserts the primary encryption EP ahead of others when signing before encrypting.
 */
public class SymmetricBindingProcessor extends com.sun.xml.ws.security.impl.policyconv.SymmetricBindingProcessor {
    public static final String className = SymmetricBindingProcessor.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    public SymmetricBindingProcessor(SymmetricBinding sb, XWSSPolicyContainer container, boolean server, boolean incoming,
                                     Vector<SignedParts> sp, Vector<EncryptedParts> ep, Vector<SignedElements> se,
                                     Vector<EncryptedElements> ee) {
        super(sb, container, server, incoming, sp, ep, se, ee);
    }

    /**
     * Does not call super.close(), so this body is the whole close behaviour; for any protection
     * order other than SIGN_ENCRYPT nothing is inserted here.
     */
    protected void close() {
        //Add the encrypting EP first as a special case
        if (protectionOrder == Binding.SIGN_ENCRYPT)
            container.insert(primaryEP);
    }
}
