// Stand-in for the host server's engine container: null while no server engine runs (tools, tests).
package jeus.server.enginecontainer;

public class EngineContainer {

    public static EngineContainer container;
}
