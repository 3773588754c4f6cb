/*
 * Resolves each request to a new instance from the base class's create. The caller runs the base
 * class's preDestroy method on an instance when it is done with it.
 */
package jeus.webservices.jaxws.server;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;

public class RequestScopeInstanceResolver<T> extends AbstractScopeInstanceResolver<T> {
    public RequestScopeInstanceResolver(@NotNull Class<T> clazz) {
        super(clazz);
    }

    @NotNull
    public T resolve(Packet request) {
        return create();
    }

    public final void preDestroy(T instance) {
        invokeMethod(preDestroyMethod, instance);
    }
}
