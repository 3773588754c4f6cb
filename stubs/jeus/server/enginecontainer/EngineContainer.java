// Stand-in for the host server's engine container: null while no server engine runs (tools, tests);
// serverMBean names the server in management.
package jeus.server.enginecontainer;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class EngineContainer {

    public static EngineContainer container;

    public static final ServerMBean serverMBean = new ServerMBean();

    public static class ServerMBean {

        public ObjectName getObjectName() throws MalformedObjectNameException {
            return new ObjectName("jeus:j2eeType=J2EEServer,name=server");
        }
    }
}
