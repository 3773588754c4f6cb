/*
 * Gives each HTTP session its own instance of the implementation class. resolve takes the servlet
 * request from the packet, creates the session if needed, and looks up a Holder under a per-class
 * attribute. The first request of a session builds the instance with create() and stores it. The
 * Holder is a binding listener, so removing the attribute from the session triggers the
 * @PreDestroy call.
 */
package jeus.webservices.jaxws.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;

/**
 * One instance per HTTP session. The instance is kept in the session and its @PreDestroy method
 * runs when the session ends.
 */
public class SessionScopeInstanceResolver<T> extends AbstractScopeInstanceResolver<T> {

    private final String attributeName;

    public SessionScopeInstanceResolver(@NotNull Class<T> clazz) {
        super(clazz);
        // The class name in the key keeps endpoints of different implementation classes apart
        // within one session.
        attributeName = SessionScopeInstanceResolver.class.getName() + ":" + clazz.getName();
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public T resolve(Packet request) {
        HttpServletRequest servletRequest = (HttpServletRequest) request.get(MessageContext.SERVLET_REQUEST);
        if (servletRequest == null) {
            throw new WebServiceException(clazz.getName() + " has session scope, but the request came without an HTTP session");
        }
        // Passing true creates a session when the request has none.
        HttpSession session = servletRequest.getSession(true);
        // Locking on the session stops two concurrent requests of one session from each creating
        // an instance.
        synchronized (session) {
            Holder holder = (Holder) session.getAttribute(attributeName);
            if (holder == null) {
                holder = new Holder(create());
                session.setAttribute(attributeName, holder);
            }
            return (T) holder.instance;
        }
    }

    private class Holder implements HttpSessionBindingListener {

        final T instance;

        Holder(T instance) {
            this.instance = instance;
        }

        /**
         * Nothing to do on binding; the instance is already built.
         */
        public void valueBound(HttpSessionBindingEvent event) {
        }

        public void valueUnbound(HttpSessionBindingEvent event) {
            // Runs when the holder leaves the session, whether it is removed or the session is
            // invalidated.
            invokeMethod(preDestroyMethod, instance);
        }
    }
}
