/*
 * Shared by a list of endpoint adapters. Each listener passes incoming requests through doProcess
 * to its JMSAdapter, and destroy shuts down the JMSAdapter of every adapter in the list that has
 * one.
 */
package jeus.webservices.jaxws.transport.jms.server;

import java.util.List;
import java.util.logging.Level;

import javax.jms.BytesMessage;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;

public final class WSJMSDelegate {
    public static final String className = WSJMSDelegate.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    private final List<EndpointAdapter> adapters;



    public WSJMSDelegate(List<EndpointAdapter> adapters) {
        this.adapters = adapters;
    }

    /**
     * Entry point for WSJMSListener#onMessage(), hands the request to the adapter.
     */
    protected void doProcess(JMSAdapter adapter, BytesMessage request) {
        // Endpoint processing continues on the adapter's thread pool, so this returns once the
        // task is queued.
        adapter.handle(request);
    }

    public void destroy() {
        for ( EndpointAdapter adapter : adapters ) {
            if ( adapter.getJMSAdapter() != null ) {
                adapter.getJMSAdapter().destroy();
            }
        }

        if ( logger.isLoggable(Level.INFO) ) {
            logger.info("WSJMSDelegate#destory : WSJMSDelegate destroyed");
        }
    }
}
