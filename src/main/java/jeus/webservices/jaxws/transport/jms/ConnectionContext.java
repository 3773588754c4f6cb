package jeus.webservices.jaxws.transport.jms;

import javax.jms.Connection;

/**
 * A JMS connection to a destination, with the pool of its sessions.
 */
public class ConnectionContext {

    private final Connection connection;
    private final SessionContextPool sessionContextPool;

    public ConnectionContext(Connection connection, SessionContextPool sessionContextPool) {
        this.connection = connection;
        this.sessionContextPool = sessionContextPool;
    }

    public Connection getConnection() {
        return connection;
    }

    public SessionContextPool getSessionContextPool() {
        return sessionContextPool;
    }
}
