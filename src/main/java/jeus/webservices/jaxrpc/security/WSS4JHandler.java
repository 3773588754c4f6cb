package jeus.webservices.jaxrpc.security;

import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPConstants;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.handler.RequestData;

/**
 * The WS-Security handler of JAX-RPC ports. Its init parameters hold the settings of both
 * directions: "send.*" for the message it secures and "receive.*" for the message it checks (a
 * client sends requests and receives responses, a server the other way round). Keys come from the
 * keystores the parameters name (sigKeystore*, encKeystore*, decKeystore*), whose password also
 * opens the private key when no password callback is set.
 */
public class WSS4JHandler extends org.apache.ws.security.handler.WSS4JHandler {

    private Map config;
    private final ThreadLocal<String> direction = new ThreadLocal<String>();

    @Override
    public void init(HandlerInfo handlerInfo) {
        super.init(handlerInfo);
        config = handlerInfo.getHandlerConfig();
    }

    /** The security header this handler processes, so that a port understands it when it must. */
    @Override
    public QName[] getHeaders() {
        return new QName[] { new QName(WSConstants.WSSE_NS, WSConstants.WSSE_LN) };
    }

    private boolean isClient() {
        return "client".equals(config.get("deployment"));
    }

    @Override
    public boolean handleRequest(MessageContext context) {
        direction.set(isClient() ? "send." : "receive.");
        try {
            return super.handleRequest(context);
        } finally {
            direction.remove();
        }
    }

    @Override
    public boolean handleResponse(MessageContext context) {
        direction.set(isClient() ? "receive." : "send.");
        try {
            return super.handleResponse(context);
        } finally {
            direction.remove();
        }
    }

    /**
     * Without an actor setting, the security header goes to, and is looked for at, the next SOAP
     * node: SAAJ examines header elements by a non-empty actor only.
     */
    @Override
    public Object getOption(String key) {
        Object value = direction.get() == null ? null : config.get(direction.get() + key);
        value = value != null ? value : super.getOption(key);
        return value == null && "actor".equals(key) ? SOAPConstants.URI_SOAP_ACTOR_NEXT : value;
    }

    private Crypto keystore(String kind, RequestData reqData) throws WSSecurityException {
        Object file = getOption(kind + "KeystoreFilename");
        if (file == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.put("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        properties.put("org.apache.ws.security.crypto.merlin.file", file);
        Object type = getOption(kind + "KeyType");
        properties.put("org.apache.ws.security.crypto.merlin.keystore.type", type == null ? "JKS" : type);
        Object password = getOption(kind + "KeystorePassword");
        if (password != null) {
            properties.put("org.apache.ws.security.crypto.merlin.keystore.password", password);
        }
        return CryptoFactory.getInstance(properties, getClassLoader(reqData.getMsgContext()));
    }

    @Override
    public Crypto loadSignatureCrypto(RequestData reqData) throws WSSecurityException {
        Crypto crypto = keystore("sig", reqData);
        return crypto != null ? crypto : super.loadSignatureCrypto(reqData);
    }

    @Override
    protected Crypto loadEncryptionCrypto(RequestData reqData) throws WSSecurityException {
        Crypto crypto = keystore("enc", reqData);
        return crypto != null ? crypto : super.loadEncryptionCrypto(reqData);
    }

    @Override
    protected Crypto loadDecryptionCrypto(RequestData reqData) throws WSSecurityException {
        Crypto crypto = keystore("dec", reqData);
        return crypto != null ? crypto : super.loadDecryptionCrypto(reqData);
    }

    @Override
    public WSPasswordCallback getPassword(String username, int doAction, String clsProp, String refProp,
            RequestData reqData) throws WSSecurityException {
        if (getOption(clsProp) == null && getOption("sigKeystorePassword") != null) {
            return new WSPasswordCallback(username, (String) getOption("sigKeystorePassword"), null,
                    WSPasswordCallback.SIGNATURE);
        }
        return super.getPassword(username, doAction, clsProp, refProp, reqData);
    }
}
