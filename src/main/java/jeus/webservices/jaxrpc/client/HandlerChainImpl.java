package jeus.webservices.jaxrpc.client;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * The JAX-RPC handler chain of the module's ties and clients. Handler instances are pooled by class
 * and by the HANDLER_NAME init parameter, so two entries of one handler class with different
 * settings (two WS-Security handlers, say) each get their own instance.
 */
public class HandlerChainImpl extends com.sun.xml.rpc.client.HandlerChainImpl {

    /** Init parameter naming a handler entry. */
    public static final String HANDLER_NAME = "jeus.webservices.jaxrpc.handlerName";

    /** Created on first use: the superclass constructor already asks for handlers. */
    private Map<String, Handler> pool;

    public HandlerChainImpl(List handlerInfos) {
        super(handlerInfos);
    }

    private static String key(Class<?> handlerClass, Map config) {
        Object name = config == null ? null : config.get(HANDLER_NAME);
        return handlerClass.getName() + (name == null ? "" : "#" + name);
    }

    @Override
    protected Handler getHandlerFromPool(HandlerInfo handlerInfo) {
        if (pool == null) {
            pool = new Hashtable<String, Handler>();
        }
        String key = key(handlerInfo.getHandlerClass(), handlerInfo.getHandlerConfig());
        Handler handler = pool.get(key);
        if (handler == null) {
            try {
                handler = (Handler) handlerInfo.getHandlerClass().newInstance();
            } catch (Exception e) {
                throw new JAXRPCException("cannot create the handler " + handlerInfo.getHandlerClass().getName(), e);
            }
            handler.init(handlerInfo);
            addUnderstoodHeaders(handler.getHeaders());
            pool.put(key, handler);
        }
        return handler;
    }

    @Override
    protected void removeHandlerFromPool(Class handlerClass) {
        for (Iterator<String> keys = pool == null ? null : pool.keySet().iterator(); keys != null && keys.hasNext();) {
            String key = keys.next();
            if (key.equals(handlerClass.getName()) || key.startsWith(handlerClass.getName() + "#")) {
                keys.remove();
            }
        }
    }
}
