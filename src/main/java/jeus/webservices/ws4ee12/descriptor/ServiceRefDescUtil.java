package jeus.webservices.ws4ee12.descriptor;

/**
 * Hands the service reference being resolved to the Service delegate that the JAX-WS provider
 * creates for it on the same thread: preServiceCreate before the Service is constructed,
 * postServiceCreate after.
 */
public class ServiceRefDescUtil {

    private static final ThreadLocal<ServiceRefPair> current = new ThreadLocal<ServiceRefPair>();

    /** @return the service reference of the Service being created on this thread, or null */
    public static ServiceRefPair getReference() {
        return current.get();
    }

    public void preServiceCreate(ServiceRefPair serviceRefPair) {
        current.set(serviceRefPair);
    }

    public void postServiceCreate() {
        current.remove();
    }
}
