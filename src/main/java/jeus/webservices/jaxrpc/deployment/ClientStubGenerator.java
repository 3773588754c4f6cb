/*
 * Generates JAX-RPC client stubs for a module's service references and records the generated
 * service implementation class on each reference. The static generate picks an output directory
 * and classpath by client type. For each reference it resolves the WSDL and mapping file locations
 * and runs the instance generate, which drives CompileTool and reads back the service class it
 * produced. Port component links are then resolved. After every reference has been processed, the
 * runtime descriptor is written back into the archive.
 */
package jeus.webservices.jaxrpc.deployment;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.J2EEModule;
import jeus.servlet.loader.ContextLoader;
import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxrpc.ClientType;
import jeus.webservices.jaxrpc.tools.wscompile.CompileTool;
import jeus.webservices.utils.CompilerUtils;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.util.JeusBindingInterface;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

public class ClientStubGenerator {
    public static final String className = ClientStubGenerator.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(ClientStubGenerator.className);

    private static final String fs = File.separator;
    private static final String fps = File.pathSeparator;

    /**
     * Passed to toArray so that the argument list becomes a String[] of exactly the needed size.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    private static ObjectFactory objectFactory = new ObjectFactory();

    private ClientType type;
    private ClassLoader classLoader;

    /**
     * Replaced on each call to the instance generate, so it only holds the arguments of the latest
     * stub run.
     */
    private List<String> args;

    private ClientStubGenerator(ClientType type, ClassLoader classLoader) {
        this.type = type;
        this.classLoader = classLoader;
        logger.finest("ClientStubGenerator#ClientType=" + type + ", ClassLoader=" + classLoader);
    }


    /**
     * Returns false at once, touching nothing, when there are no references; otherwise returns
     * true once every reference is processed and the descriptor is marshalled. Any exception from
     * a stub run or link is wrapped in JeusDeploymentException. Later references are then not
     * processed and the descriptor is not written.
     */
    public static boolean generate(J2EEModule j2eeModule, List<ServiceRefPair> serviceRefPairs,
                                   ClientType type, boolean isKeepGenerated, JeusBindingInterface jeusBindingInterface) throws JeusDeploymentException {

        if (serviceRefPairs.isEmpty())
            return false;

        ClassLoader gcl = j2eeModule.getClassLoader();
        AbstractArchive archive = j2eeModule.getRootArchive();

        File fSrcDir;
        // Servlet clients use the module generation directory, EJB clients use the client view
        // home of the current deployment context, and all other clients use the root archive's own
        // file.
        if (type == ClientType.SERVLET_CLIENT) {
            fSrcDir = j2eeModule.getModuleGenerationDirectory();
        } else if (type == ClientType.EJB_CLIENT) {
            DeploymentContext dc = DeploymentContext.currentContext();
            fSrcDir = dc.getClientViewHome().getFile();
        } else {
            // Java Client
            fSrcDir = j2eeModule.getRootArchive().getFile();
        }
        // Created when missing so the tool has a place to write output; the result of mkdirs is
        // not checked.
        if (!fSrcDir.exists()) fSrcDir.mkdirs();
        String srcDir = fSrcDir.getAbsolutePath();

        String classpath = CompilerUtils.getClasspath(gcl) + CompilerUtils.getDefaultClasspath();

        String nonClassDir;
        String baseDir = archive.getArchiveUri();

        String classesDir;
        // Servlet clients get their non-class output under WEB-INF, others under META-INF. For
        // servlet clients the output directory is also added to the module loader, which this cast
        // requires to be a ContextLoader, so the stubs become loadable.
        if (type == ClientType.SERVLET_CLIENT) {
            nonClassDir = baseDir + fs + "WEB-INF";
            classesDir = srcDir;
            try {
                ((ContextLoader) gcl).addClassPath(new File(classesDir).toURI().toURL());
            } catch (MalformedURLException ex) {
                throw new JeusDeploymentException(ex.getMessage(), ex);
            }
        } else {
            nonClassDir = baseDir + fs + "META-INF";
            classesDir = srcDir;
            // Non-servlet clients also get the archive root on the classpath, ahead of the loader
            // path.
            classpath = baseDir + fps + classpath; //for clientgen
        }

        // The output directory goes first. For a Java client with output "/gen", archive "/app"
        // and loader path "cp" on Unix, the result starts "/gen:/app:cp".
        classpath = classesDir + fps + classpath;

        // One generator instance serves every reference in the list.
        ClientStubGenerator clientStubGenerator = new ClientStubGenerator(type, gcl);

        String wsdlLocation;
        String wsdlFile;
        String jaxrpcMappingFile;
        String jaxrpcMappingLocation;
        String serviceImplClass;

        try {
            for (ServiceRefPair serviceRefPair : serviceRefPairs) {
                wsdlLocation = null;
                // wsdl-override wins over wsdl-file. A "file:" prefix is stripped and the path is
                // encoded as a raw URI path, e.g. "file:/tmp/a b.wsdl" becomes "/tmp/a%20b.wsdl"; a
                // path that already holds escapes, such as "file:/tmp/a%20b.wsdl", is kept as it is.
                if (serviceRefPair.getWsdlOverride() != null) {
                    String wsdlOverride = serviceRefPair.getWsdlOverride();
                    logger.finest("ClientGenerator#wsdlOverride=" + wsdlOverride);
                    if (wsdlOverride.startsWith("file:")) {
                        wsdlLocation = wsdlOverride.substring("file:".length());
                        if (wsdlLocation.indexOf('%') < 0)
                            wsdlLocation = new File(wsdlLocation).toURI().getRawSchemeSpecificPart();
                    } else {
                        wsdlLocation = wsdlOverride;
                    }
                }
                // Fallback to wsdl-file, resolved under the archive root. For example,
                // "wsdl/a.wsdl" with base "/app" becomes "/app/wsdl/a.wsdl".
                if (wsdlLocation == null) {
                    if (serviceRefPair.getWsdlFile() != null) {
                        wsdlFile = serviceRefPair.getWsdlFile();
                        logger.finest("ClientStubGenerator#wsdlFile=" + wsdlFile);
                        if (!wsdlFile.startsWith("/")) wsdlFile = "/" + wsdlFile;
                        wsdlLocation = new File(baseDir + wsdlFile).toURI().getRawSchemeSpecificPart();
                    }
                }
                // A reference with neither wsdl-override nor wsdl-file gets no stub, and its
                // implementation class is left unset.
                if (wsdlLocation == null) continue;

                // Resolved like wsdl-file: a leading "/" is added if absent, and the path is taken
                // under the archive root as a raw URI path.
                jaxrpcMappingFile = serviceRefPair.getJaxrpcMappingFile();
                logger.finest("ClientStubGenerator#jaxrpcMappingFile=" + jaxrpcMappingFile);
                if (!jaxrpcMappingFile.startsWith("/")) jaxrpcMappingFile = "/" + jaxrpcMappingFile;
                jaxrpcMappingLocation = new File(baseDir + jaxrpcMappingFile).toURI().getRawSchemeSpecificPart();

                // The returned class name can be null if the tool mapped no service.
                serviceImplClass = clientStubGenerator.generate(serviceRefPair.getServiceQName(), nonClassDir, classesDir, srcDir,
                        isKeepGenerated, classpath, wsdlLocation, jaxrpcMappingLocation);
                serviceRefPair.setServiceImplClass(serviceImplClass);
                // Links are resolved only after the implementation class is set on the reference.
                if (serviceRefPair.getPortComponentRefPairs() != null)
                    PortComponentLinkProcessor.link(serviceRefPair);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JeusDeploymentException(ex.getMessage(), ex);
        }

        // Runs once after the loop, writing the given runtime descriptor back into the archive.
        marshalDescriptor(jeusBindingInterface, archive);

        return true;
    }

    private String generate(QName serviceQName, String nonClassDir, String classesDir, String srcDir, boolean isKeepGenerated,
                            String classpath, String wsdlLocation, String jaxrpcMappingLocation) {
        args = new ArrayList<String>();

        args.add("-d");
        args.add(classesDir);
        args.add("-g");
        args.add("-gen:client");
        logger.finest("ClientStubGenerator#isKeepGenerated=" + isKeepGenerated);
        // With keep enabled, generated sources are retained in srcDir. Otherwise only the compiled
        // classes land in classesDir.
        if (isKeepGenerated) {
            args.add("-keep");
            args.add("-s");
            args.add(srcDir);
            logger.finest("ServiceTieGenerator#srcDir=" + srcDir);
        }
        args.add("-nd");
        args.add(nonClassDir);
        logger.finest("ClientStubGenerator#nonClassDir=" + nonClassDir);
        args.add("-verbose");
        args.add("-Xprintstacktrace");

        args.add("-classpath");
        args.add(classpath);
        logger.finest("ClientStubGenerator#classpath=" + classpath);

        // The mapping location goes last, right after -f:donotoverride, and is also given to the
        // tool through its setter below.
        args.add("-f:donotoverride");
        args.add(jaxrpcMappingLocation);

        CompileTool tool = new CompileTool(System.out, "ClientGenerator");

        logger.finest("ClientStubGenerator#wsdlLocation=" + wsdlLocation);
        tool.setWsdlLocation(wsdlLocation);
        logger.finest("ClientStubGenerator#jaxrpcMappingLocation=" + jaxrpcMappingLocation);
        tool.setJaxrpcMappingLocation(jaxrpcMappingLocation);

        tool.setDoCompile(true);

        logger.info("ClientStubGenerator#generate stub...");

        tool.run(args.toArray(EMPTY_ARRAY));

        // Looks the service up by QName first. If the QName is null or absent, it takes the first
        // value the map yields, which depends on map order when several services exist. It stays
        // null if the map is empty.
        String serviceImplClass = null;
        if (serviceQName != null) {
            serviceImplClass = tool.getServiceImplClassMap().get(serviceQName);
        }
        if (serviceImplClass == null) {
            Iterator<String> iterator = tool.getServiceImplClassMap().values().iterator();
            if (iterator.hasNext()) {
                serviceImplClass = iterator.next();
            }
        }

        logger.info("ClientStubGenerator#serviceImplClass=" + serviceImplClass);
        return serviceImplClass;
    }

    /**
     * Chooses the descriptor writer by the runtime type of the binding: client, web context or
     * EJB. Any other type, including null, is silently not written. Failures are wrapped in
     * JeusDeploymentException.
     */
    private static void marshalDescriptor(JeusBindingInterface jeusBindingInterface, AbstractArchive archive) throws JeusDeploymentException {
        try {
            if (jeusBindingInterface instanceof JeusClientDdType) {
                JeusClientDdType clientDD = (JeusClientDdType) jeusBindingInterface;
                new AppClientRuntimeDDFile().marshalDescriptor(objectFactory.createJeusClientDd(clientDD), archive);
            } else if (jeusBindingInterface instanceof ContextType) {
                ContextType webDD = (ContextType) jeusBindingInterface;
                new WebRuntimeDDFile(null).marshalDescriptor(objectFactory.createJeusWebDd(webDD), archive);
            } else if (jeusBindingInterface instanceof JeusEjbDdType) {
                JeusEjbDdType ejbDD = (JeusEjbDdType) jeusBindingInterface;
                new EjbRuntimeDDFile().marshalDescriptor(objectFactory.createJeusEjbDd(ejbDD), archive);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JeusDeploymentException(ex.getMessage(), ex);
        }
    }

}
