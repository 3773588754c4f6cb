/*
 * Binds one web service endpoint to a JMS destination. The constructor reads the connection
 * factory and destination names from the feature and creates a cached pool of daemon worker
 * threads. init then starts a WSJMSListener that consumes requests. Each message the listener
 * receives comes back into handle, which wraps it in a WSJMSConnectionImpl and runs a JMSWSTask on
 * the pool, so the listener thread does not wait for endpoint processing. init must run before
 * handle, because handle reads the listener's session pool, and destroy stops the pool before it
 * closes the listener.
 */
package jeus.webservices.jaxws.transport.jms.server;

import com.sun.istack.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.xml.ws.WebServiceException;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.api.JMSWebServiceFeature;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;

public final class JMSAdapter {
    public static final String className = JMSAdapter.class.getName();

    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    protected final EndpointAdapter endpointAdapter;
    private final String connectionFactoryName;
    private final String destinationName;
    private WSJMSListener wsJMSListener;
    protected WSJMSDelegate delegate;
    private ExecutorService threadPool;

    public JMSAdapter(EndpointAdapter adapter, JMSWebServiceFeature jmsWebServiceFeature) {
        endpointAdapter = adapter;
        connectionFactoryName = jmsWebServiceFeature.getConnectionFactory();
        destinationName = jmsWebServiceFeature.getDestination();
        // Worker threads are named after the endpoint adapter by WSThreadFactory below, and the
        // cached pool reuses idle threads.
        threadPool = Executors.newCachedThreadPool(new WSThreadFactory(endpointAdapter.name));
    }

    public void init(@NotNull WSJMSDelegate _delegate) {
        // The delegate is stored before the listener is built because the WSJMSListener
        // constructor reads it from this adapter. Any failure there, such as a JNDI lookup or JMS
        // error, is rethrown as a WebServiceException.
        delegate = _delegate;
        try {
            wsJMSListener = new WSJMSListener(this);
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    public String getConnectionFactoryName() {
        return connectionFactoryName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void handle(BytesMessage request) {
        // to be called in MessageListener
        WSJMSConnectionImpl _connection = new WSJMSConnectionImpl(request);
        threadPool.execute(new JMSWSTask(endpointAdapter, _connection, wsJMSListener.getSessionContextPool()));
    }

    public void destroy() {
        if ( threadPool != null ) {
            // shutdown lets tasks already queued or running finish but refuses new ones. Clearing
            // the field keeps a second destroy call from repeating it.
            threadPool.shutdown();
            threadPool = null;
        }
        if ( wsJMSListener != null ) {
            try {
                wsJMSListener.destroy();
            } catch (JMSException ex) {
                ex.printStackTrace();
            }
        }
    }
    private class WSThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private String threadName;
        protected WSThreadFactory(String threadName) {
            this.threadName = threadName;
        }
        public Thread newThread(Runnable r) {
            // Numbers start at 1 and rise with each thread, so names run JAXWS-JMS:<name>-1, then
            // -2 and so on. Daemon threads do not keep the JVM alive.
            Thread thread = new Thread(r, "JAXWS-JMS:" + threadName + "-" + threadNumber.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
