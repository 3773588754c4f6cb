package jeus.webservices.jaxws.wsee12;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the port components deployed in this server, by port component name, so that
 * clients in the same server can be linked to them.
 */
public class PortComponentLinker {

    private static final PortComponentLinker registry = new PortComponentLinker();

    private final Map<String, PortComponentInfo> services = new ConcurrentHashMap<String, PortComponentInfo>();

    public static PortComponentLinker getRegistry() {
        return registry;
    }

    /** A later registration of the same name replaces the earlier one. */
    public void registerService(PortComponentInfo portComponentInfo) {
        services.put(portComponentInfo.getPortComponentName(), portComponentInfo);
    }
}
