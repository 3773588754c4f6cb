package jeus.webservices.jaxrpc.security;

import java.math.BigInteger;
import java.util.List;

import jeus.security.base.DecryptionException;
import jeus.security.util.EncryptionUtil;
import jeus.webservices.descriptor.j2ee.client.Handler;
import jeus.webservices.descriptor.j2ee.client.InitParam;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.xml.binding.jeusDD.KeystoreType;
import jeus.xml.binding.jeusDD.SecurityReceiverType;
import jeus.xml.binding.jeusDD.SecuritySenderType;
import jeus.xml.binding.jeusDD.SignatureInfoType;
import jeus.xml.binding.jeusDD.TimeStampType;
import jeus.xml.binding.jeusDD.WebserviceSecurityType;

/**
 * Turns the WS-Security settings of each port of a client DD into {@link WSS4JHandler} entries of
 * the service-ref's handler chain, for that port: one that secures the requests (request-sender)
 * and one that checks the responses (response-receiver).
 */
public class ClientSecurityGenerator {

    public static void configSecurityHandler(ServiceRef stdDD, ServiceClient extDD) {
        // Ports are handled in list order, and the new handlers are appended after any handlers
        // the service-ref already has.
        for (Object each : extDD.getPortInfoList()) {
            PortInfo portInfo = (PortInfo) each;
            WebserviceSecurityType security = portInfo.getSecurity();
            if (security == null) {
                continue;
            }
            // A port-info without a WSDL port gives null, and newHandler then lists no port name
            // on the handler.
            String port = portInfo.getWsdlPort() == null ? null : portInfo.getWsdlPort().getLocalPart();
            if (security.getRequestSender() != null) {
                stdDD.getHandlers().add(sendHandler(port, security.getRequestSender()));
            }
            if (security.getResponseReceiver() != null) {
                stdDD.getHandlers().add(receiveHandler(port, security.getResponseReceiver()));
            }
        }
    }

    private static Handler sendHandler(String port, SecuritySenderType sender) {
        Handler handler = newHandler(port);
        List<InitParam> params = handler.getInitParams();
        params.add(new InitParam("send.action", sender.getActionList()));
        params.add(new InitParam("receive.action", "NoSecurity"));
        add(params, "send.user", sender.getUser());
        add(params, "send.passwordCallbackClass", sender.getPasswordCallbackClass());
        if (sender.getUserNameToken() != null && sender.getUserNameToken().getPasswordType() != null) {
            params.add(new InitParam("send.passwordType", sender.getUserNameToken().getPasswordType().value()));
        }
        timeStamp(params, "send.", sender.getTimeStamp());
        // Only the first signature-info entry is read; an absent or empty list adds no signature
        // parameters.
        if (sender.getSignatureInfos() != null && !sender.getSignatureInfos().getSignatureInfo().isEmpty()) {
            SignatureInfoType signature = sender.getSignatureInfos().getSignatureInfo().get(0);
            add(params, "send.signatureParts", signature.getSignatureParts());
            if (signature.getKeyIdentifier() != null) {
                params.add(new InitParam("send.signatureKeyIdentifier", signature.getKeyIdentifier().value()));
            }
            // With the prefix "send.sig" the names become, for example,
            // "send.sigKeystoreFilename", which WSS4JHandler reads as the option
            // "sigKeystoreFilename" while sending a request.
            keystore(params, "send.sig", signature.getKeystore());
        }
        return handler;
    }

    private static Handler receiveHandler(String port, SecurityReceiverType receiver) {
        Handler handler = newHandler(port);
        List<InitParam> params = handler.getInitParams();
        // This mirrors sendHandler: nothing is applied to requests, and only the receive action is
        // applied to responses.
        params.add(new InitParam("send.action", "NoSecurity"));
        params.add(new InitParam("receive.action", receiver.getActionList()));
        add(params, "receive.passwordCallbackClass", receiver.getPasswordCallbackClass());
        timeStamp(params, "receive.", receiver.getTimeStamp());
        if (receiver.getSignatureVerification() != null) {
            keystore(params, "receive.sig", receiver.getSignatureVerification().getKeystore());
        }
        if (receiver.getDecryption() != null) {
            keystore(params, "receive.dec", receiver.getDecryption().getKeystore());
        }
        return handler;
    }

    private static Handler newHandler(String port) {
        Handler handler = new Handler();
        handler.setHandlerClass(WSS4JHandler.class.getName());
        // The name comes from the new object's identity hash, so handlers made here generally get
        // distinct names; the name is also copied into an init parameter under
        // HandlerChainImpl.HANDLER_NAME.
        handler.setHandlerName("WSS4JHandler" + System.identityHashCode(handler));
        if (port != null) {
            handler.getPortNames().add(port);
        }
        // The "deployment" value "client" makes WSS4JHandler map requests to the "send." settings
        // and responses to the "receive." settings.
        handler.getInitParams().add(new InitParam("deployment", "client"));
        handler.getInitParams().add(new InitParam(HandlerChainImpl.HANDLER_NAME, handler.getHandlerName()));
        return handler;
    }

    /**
     * Null values are skipped, so an unset descriptor field adds no parameter and
     * WSS4JHandler.getOption falls through to the inherited option lookup.
     */
    private static void add(List<InitParam> params, String name, String value) {
        if (value != null) {
            params.add(new InitParam(name, value));
        }
    }

    private static void timeStamp(List<InitParam> params, String prefix, TimeStampType timeStamp) {
        BigInteger ttl = timeStamp == null ? null : timeStamp.getTimeToLive();
        // A missing time-stamp element or time-to-live adds nothing; otherwise the value is
        // written in decimal, so 300 becomes "300".
        if (ttl != null) {
            params.add(new InitParam(prefix + "timeToLive", ttl.toString()));
        }
    }

    private static void keystore(List<InitParam> params, String prefix, KeystoreType keystore) {
        if (keystore == null) {
            return;
        }
        add(params, prefix + "KeyType", keystore.getKeyType());
        add(params, prefix + "KeystoreFilename", keystore.getKeystoreFilename());
        try {
            add(params, prefix + "KeystorePassword", EncryptionUtil.decryptPassword(keystore.getKeystorePassword()));
        } catch (DecryptionException e) {
            params.add(new InitParam(prefix + "KeystorePassword", null));
        }
    }
}
