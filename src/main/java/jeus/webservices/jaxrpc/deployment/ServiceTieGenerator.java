/*
 * Runs the wscompile CompileTool in server mode to generate and compile JAX-RPC tie classes for
 * one port component, then returns the tie class name. generate builds the command-line arguments,
 * hands the tool the port component, WSDL location and mapping file, runs it and reads the tool's
 * tie class map.
 */
package jeus.webservices.jaxrpc.deployment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxrpc.ServerType;
import jeus.webservices.jaxrpc.tools.wscompile.CompileTool;
import jeus.xml.binding.j2ee.PortComponentType;

public class ServiceTieGenerator {
  public static final String className = ServiceTieGenerator.class.getName();
  private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

  private final String[] EMPTY_ARRAY = new String[0];
  public static final String PROGRAM = ServiceTieGenerator.class.getSimpleName();
  public static final String PROGRAM_EJB = PROGRAM + ":EJB";
  private ServerType type;
  private ClassLoader classLoader;
  /**
   * Replaced with a new list on each generate call.
   */
  private List<String> args;

  public ServiceTieGenerator(ServerType type, ClassLoader classLoader) {
    super();
    this.type = type;
    this.classLoader = classLoader;
    logger.finest("ServiceTieGenerator#ServerType=" + type + ", ClassLoader=" + classLoader);
  }

  /**
   * Output classes go to classesDir; -keep and -s srcDir are added only when generated sources are
   * kept. The mapping file location is both the last argument and set on the tool directly.
   */
  public String generate(QName portQName, PortComponentType portComponent, String descriptorDirectory,
      String classesDir, String srcDir, boolean isKeepGenerated, String classpath, String wsdlLocation, String jmfLocation) {
    /* build the argument list */
    args = new ArrayList<String>();
    args.add("-d");
    args.add(classesDir);
    args.add("-g");

    args.add("-gen:server");

    logger.finest("ServiceTieGenerator#isKeepGenerated=" + isKeepGenerated);
    if (isKeepGenerated) {
      args.add("-keep");
      args.add("-s");
      args.add(srcDir);

      logger.finest("ServiceTieGenerator#srcDir=" + srcDir);
    }
    args.add("-nd");
    args.add(descriptorDirectory);
    logger.finest("ServiceTieGenerator#nonClassDir=" + descriptorDirectory);
    args.add("-verbose");
    args.add("-Xprintstacktrace");
    args.add("-classpath");
    args.add(classpath);

    logger.finest("ServiceTieGenerator#classpath=" + classpath);

    args.add("-f:donotoverride");

    // JAX-RPC mapping file
    args.add(jmfLocation);

    // ServerType.EJBWS runs under the program name with ":EJB" appended; all other types use the
    // plain class name.
    CompileTool tool = new CompileTool(System.out, type == ServerType.EJBWS ? ServiceTieGenerator.PROGRAM_EJB : ServiceTieGenerator.PROGRAM);
    tool.setPortComponentType(portComponent);
    tool.setWsdlLocation(wsdlLocation);
    tool.setJaxrpcMappingLocation(jmfLocation);
    tool.setDoCompile(true);

    logger.info("ServiceTieGenerator#generate tie...");
    tool.run(args.toArray(EMPTY_ARRAY));

    // The tie is looked up by portQName first; when that is null or has no entry, the first value
    // from the map's iterator is used, and null is returned if the map is empty.
    String tieClass = null;
    if (portQName != null) {
      tieClass = tool.getTieClassMap().get(portQName);
    }
    if (tieClass == null) {
      Iterator<String> tieClassIterator = tool.getTieClassMap().values().iterator();
      if (tieClassIterator.hasNext()) {
        tieClass = tieClassIterator.next();
      }
    }

    logger.info("ServiceTieGenerator#tieClass=" + tieClass);

    return tieClass;
  }
}
