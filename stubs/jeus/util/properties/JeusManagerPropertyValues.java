// Stand-in for the host server's startup properties: the name of the server container, when one runs.
package jeus.util.properties;

public class JeusManagerPropertyValues {

    public static String containerName = System.getProperty("jeus.containerName");
}
