/*
 * Keeps one endpoint instance for all requests. The first resolve call creates it while holding
 * the object's lock, and later calls return it. dispose runs the instance's PreDestroy method only
 * if an instance was created.
 */
package jeus.webservices.jaxws.server;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;

import javax.annotation.PreDestroy;

public class ApplicationScopeInstanceResolver<T> extends AbstractScopeInstanceResolver<T> {
    @NotNull
    private T singleton;

    public ApplicationScopeInstanceResolver(@NotNull Class<T> clazz) {
        super(clazz);
    }

    @NotNull
    public synchronized T resolve(Packet request) {
        // The check and create run under the lock, so two concurrent requests cannot create two
        // instances.
        if (singleton == null) {
            singleton = create();
        }
        return singleton;
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        if (singleton != null) {
            invokeMethod(findAnnotatedMethod(
                    singleton.getClass(), PreDestroy.class), singleton);
        }
    }
}
