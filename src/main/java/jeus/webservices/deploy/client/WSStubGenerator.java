/*
 * Runs Axis WSDL2Java over each service-ref pair. For each pair it resolves the WSDL path, emits
 * Java sources, picks the generated service class ending in Locator, and then either reuses the
 * existing class files or compiles the sources into classDir with the system Java compiler.
 * classDir is created and, for a ContextLoader, added to its class path before any pair is
 * handled, so both validation and later loading see the generated classes. generate must be the
 * entry point, because it sets sourcePath and calls init() before classDir is read.
 */
package jeus.webservices.deploy.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.GeneratedFileInfo;

import jeus.deploy.archivist.AbstractArchive;
import jeus.servlet.loader.ContextLoader;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.GenClassValidator;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.utils.CompilerUtils;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * Generates, with Axis's WSDL2Java, the client classes of each service-ref's WSDL into the folder
 * its subclass's init() picks and compiles them; the service endpoint interfaces the module already
 * holds are kept. Each pair is left with its service class (the generated service locator), so that
 * the ServiceReference it binds gives a service of the generated classes. With fast deploy, the
 * classes of a WSDL already there and still valid (GenClassValidator) are kept.
 */
public abstract class WSStubGenerator {

    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

    /**
     * Set by generate before init() runs. Subclasses read it in init().
     */
    protected String sourcePath;
    protected String rootDir;
    protected String classDir;
    protected boolean isJarMode = true;
    protected ClassLoader classLoader;

    /**
     * Each element is cast to ServiceRefPair, and generate overwrites its service class.
     */
    private final List serviceRefPairs;
    private final AbstractArchive root;

    public WSStubGenerator(ClassLoader classLoader, List serviceRefPairs, AbstractArchive root) {
        this.classLoader = classLoader;
        this.serviceRefPairs = serviceRefPairs;
        this.root = root;
    }

    /** Picks rootDir and classDir (and isJarMode) from sourcePath. */
    protected abstract void init() throws Exception;

    public void generate(String sourcePath, boolean fastDeploy, boolean keepGenerated) throws Exception {
        this.sourcePath = sourcePath;
        init();
        // init() must have set classDir by this point. mkdirs does nothing when the folder already
        // exists.
        File classes = new File(classDir);
        classes.mkdirs();
        if (classLoader instanceof ContextLoader) {
            ((ContextLoader) classLoader).addClassPath(classes.toURI().toURL());
        }
        for (Iterator pairs = serviceRefPairs.iterator(); pairs.hasNext();) {
            ServiceRefPair pair = (ServiceRefPair) pairs.next();
            // A WSDL override is used as given. Otherwise the WSDL file is resolved against the
            // archive's URI, and a pair with neither is skipped untouched.
            String wsdl = pair.getWsdlOverride() != null ? pair.getWsdlOverride()
                    : pair.getWsdlFile() == null ? null : new File(root.getArchiveUri(), pair.getWsdlFile()).getPath();
            if (wsdl == null) {
                continue;
            }
            // With keepGenerated the sources sit beside the classes. Otherwise they go to a
            // .wsdl2java subfolder whose .java files are deleted afterwards.
            File sources = keepGenerated ? classes : new File(classes, ".wsdl2java");
            Emitter emitter = new Emitter();
            emitter.setOutputDir(sources.getPath());
            emitter.run(wsdl);
            GeneratedFileInfo generated = emitter.getGeneratedFileInfo();
            String locator = null;
            // If several generated service classes end in Locator, the last one listed wins.
            for (Object each : generated.findType("service")) {
                String className = ((GeneratedFileInfo.Entry) each).className;
                if (className.endsWith("Locator")) {
                    locator = className;
                }
            }
            pair.setServiceImplClass(locator);
            // Fast deploy keeps the existing classes only when the locator's class file exists and
            // every generated class still matches a fresh parse of the WSDL. For example, locator
            // a.b.SvcLocator is looked for as a/b/SvcLocator.class under classDir. Because &&
            // short-circuits, stillValid runs only when that file is there.
            if (fastDeploy && new File(classes, locator.replace('.', File.separatorChar) + ".class").isFile()
                    && stillValid(generated.getClassNames(), wsdl, classes)) {
                logger.info("WSStubGenerator: keeping the client classes of " + wsdl);
            } else {
                compile(generated, classes);
            }
            // Only .java files are removed; folders and other files stay in place.
            if (!keepGenerated) {
                deleteAll(sources);
            }
        }
    }

    /**
     * Loads the existing classes through a temporary loader whose parent is the module's class
     * loader, then has GenClassValidator check them against the WSDL's symbol table. Any exception
     * from parsing or validation counts as out of date and is logged, not thrown.
     */
    private boolean stillValid(List classNames, String wsdl, File classes) {
        // try-with-resources closes the temporary loader on every path.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, classLoader)) {
            Parser parser = new Parser();
            parser.run(wsdl);
            GenClassValidator.validate(classNames, parser.getSymbolTable(), loader);
            return true;
        } catch (Exception e) {
            logger.info("WSStubGenerator: regenerating: " + e.getMessage());
            return false;
        }
    }

    /** Compiles the generated classes, but not the service endpoint interfaces the module holds. */
    private void compile(GeneratedFileInfo generated, File classes) throws MalformedURLException {
        List<String> arguments = new ArrayList<String>();
        arguments.add("-nowarn");
        arguments.add("-d");
        arguments.add(classes.getPath());
        arguments.add("-classpath");
        // classDir comes first on the class path, so the generated classes resolve against one
        // another before the module's and the default entries are searched.
        arguments.add(classes.getPath() + File.pathSeparator + CompilerUtils.getClasspath(classLoader) + CompilerUtils.getDefaultClasspath());
        for (Object each : generated.getList()) {
            GeneratedFileInfo.Entry entry = (GeneratedFileInfo.Entry) each;
            // A generated interface is skipped when the module's loader can already load a class
            // of that name, so the module's own copy is used and not recompiled.
            if ("interface".equals(entry.type) && loads(entry.className)) {
                continue;
            }
            arguments.add(entry.fileName);
        }
        // Null streams make the compiler use the standard ones. A nonzero exit code means the
        // compile failed and becomes a WebservicesDeploymentException.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])) != 0) {
            throw new WebservicesDeploymentException("cannot compile the client classes in " + classes);
        }
    }

    private boolean loads(String className) {
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName(className, false, classLoader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Recurses into subfolders but deletes only .java files, leaving the folders themselves. A
     * null listing, as for a missing folder, is treated as empty.
     */
    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteAll(files[i]);
            } else if (files[i].getName().endsWith(".java")) {
                files[i].delete();
            }
        }
    }
}
