package jeus.webservices.deploy.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.management.j2ee.DeploymentContext;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * The service-refs whose port-component-links are resolved only once the linked ports are
 * deployed, with the JNDI root they are bound under, by the module (its archive path) that holds
 * them, until that module is undeployed.
 */
public class IncompleteServiceRefRegistry {

    private static final IncompleteServiceRefRegistry registry = new IncompleteServiceRefRegistry();

    private final Map<String, List<Entry>> entries = new ConcurrentHashMap<String, List<Entry>>();

    public static IncompleteServiceRefRegistry getRegistry() {
        return registry;
    }

    public static class Entry {
        public final ServiceRefPair pair;
        public final String envRoot;

        Entry(ServiceRefPair pair, String envRoot) {
            this.pair = pair;
            this.envRoot = envRoot;
        }
    }

    /** Records the ref for the module being deployed on this thread. */
    public synchronized void registerEnvRoot(ServiceRefPair pair, String envRoot) {
        String modulePath = DeploymentContext.currentContext().getJ2EEModule().getRootArchive().getArchiveUri();
        List<Entry> refs = entries.get(modulePath);
        if (refs == null) {
            refs = new ArrayList<Entry>();
            entries.put(modulePath, refs);
        }
        refs.add(new Entry(pair, envRoot));
    }

    public List<Entry> getEntries(String modulePath) {
        List<Entry> refs = entries.get(modulePath);
        return refs == null ? new ArrayList<Entry>() : refs;
    }

    public void unregister(String modulePath) {
        entries.remove(modulePath);
    }
}
