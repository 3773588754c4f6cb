// Stand-in for the host server's management bean of a web service endpoint's metrics: kept in
// memory, with no management agent behind it.
package jeus.management.j2ee.webservices;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

public class Metrics {

    private final String name;
    private final ObjectName parent;
    private boolean started;

    private Metrics(String name, ObjectName parent) {
        this.name = name;
        this.parent = parent;
    }

    private static final Set<String> names = Collections.synchronizedSet(new HashSet<String>());

    /** One bean per name until it is destroyed. */
    public static Object createMBean(String name, ObjectName parent) throws InstanceAlreadyExistsException {
        if (!names.add(name)) {
            throw new InstanceAlreadyExistsException(name);
        }
        return new Metrics(name, parent);
    }

    public void start() {
        started = true;
    }

    public void destroyMBean() {
        started = false;
        names.remove(name);
    }

    public boolean isStarted() {
        return started;
    }

    public String getName() {
        return name;
    }

    public ObjectName getParent() {
        return parent;
    }
}
