/*
 * Generates ties from the deployment descriptors. generate() loads webservices.xml from META-INF
 * or WEB-INF, and the overload parses each webservice-description's WSDL once into an Axis
 * SymbolTable and handles each of its port components against it. For each port, the jeus DD entry
 * is found or created and the tie class name is derived. Unless fast deploy can keep the existing
 * class, Java source is built as a string, compiled with the system compiler into the classes
 * folder, and recorded in the entry. The jeus DD is then written back to the archive and paired
 * with webservices.xml in the gen context, which getGenContext exposes.
 */
package jeus.webservices.deploy.service;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.ejb.metadata.ModuleInfo;
import jeus.management.j2ee.J2EEModule;
import jeus.servlet.engine.Context;
import jeus.servlet.loader.ContextLoader;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.GenClassValidator;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.server.EjbEndpointTie;
import jeus.webservices.server.WebEndpointTie;
import jeus.webservices.utils.CompilerUtils;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * Generates the Axis endpoint ties of a module: for each port component of webservices.xml, the
 * binding of its WSDL port (read through Axis's WSDL symbol table) becomes a tie class,
 * "&lt;binding&gt;_Tie" in the package of the service endpoint interface, extending WebEndpointTie
 * (web modules) or EjbEndpointTie (EJB modules). The ties are compiled into the module's classes
 * folder and recorded in jeus-webservices-dd.xml. With fast deploy, ties already there that
 * {@link GenClassValidator} finds still valid are kept. Parameters and results of the XML Schema
 * built-in types are supported.
 */
public class ServiceGenerator {

    /**
     * Module kinds for moduleType; any value other than EJB_MODULE is handled as a web module
     * (WEB-INF, WebEndpointTie, WEB-INF/classes).
     */
    public static final int WEB_MODULE = 1;
    public static final int EJB_MODULE = 2;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(ServiceGenerator.class.getName());

    private final AbstractArchive archive;
    private final ClassLoader classLoader;
    private final int moduleType;
    private final boolean fastDeploy;
    private final boolean keepGenerated;
    private final String infDir;
    private final ServiceGenContext genContext;

    public ServiceGenerator(J2EEModule module, AbstractArchive archive, ClassLoader classLoader, int moduleType,
            boolean fastDeploy, boolean keepGenerated, Context context, ModuleInfo moduleInfo) {
        this.archive = archive;
        // A null loader falls back to the loader of ServiceGenerator; this field is the parent for
        // checking kept ties and the source of the compile classpath.
        this.classLoader = classLoader != null ? classLoader : ServiceGenerator.class.getClassLoader();
        this.moduleType = moduleType;
        this.fastDeploy = fastDeploy;
        this.keepGenerated = keepGenerated;
        this.infDir = moduleType == EJB_MODULE ? "META-INF" : "WEB-INF";
        this.genContext = new ServiceGenContext(module, archive, classLoader, moduleType);
    }

    public ServiceGenContext getGenContext() {
        return genContext;
    }

    public void generate() throws Exception {
        // Does nothing when the module has no webservices.xml, i.e. the descriptor reads as null.
        WebservicesType webservicesDD = (WebservicesType) new WebservicesDeploymentDescriptorFile(infDir).getDeploymentDescriptor(archive);
        if (webservicesDD != null) {
            generate(webservicesDD);
        }
    }

    public void generate(WebservicesType webservicesDD) throws Exception {
        WebservicesRuntimeDDFile runtimeDDFile = new WebservicesRuntimeDDFile(infDir);
        // A missing jeus-webservices-dd.xml starts as an empty descriptor, which this run fills
        // and writes out at the end.
        JeusWebservicesDdType jeusDD = (JeusWebservicesDdType) runtimeDDFile.getDeploymentDescriptor(archive);
        if (jeusDD == null) {
            jeusDD = new JeusWebservicesDdType();
        }
        // EJB modules receive ties in the archive root, web modules in WEB-INF/classes; mkdirs
        // creates the folder if it is absent.
        File classesDir = moduleType == EJB_MODULE ? new File(archive.getArchiveUri())
                : new File(archive.getArchiveUri(), "WEB-INF/classes");
        classesDir.mkdirs();
        // Only a ContextLoader gets the classes folder added to its path; other loaders are left
        // as they are.
        if (classLoader instanceof ContextLoader) {
            ((ContextLoader) classLoader).addClassPath(classesDir.toURI().toURL());
        }
        for (WebserviceDescriptionType description : webservicesDD.getWebserviceDescription()) {
            // A new Parser for each description; the WSDL path is resolved against the archive
            // root, and its symbol table serves every port component of that description.
            Parser parser = new Parser();
            parser.run(new File(archive.getArchiveUri(), description.getWsdlFile().getValue()).getPath());
            SymbolTable symbolTable = parser.getSymbolTable();
            for (PortComponentType portComponent : description.getPortComponent()) {
                // The port entry is found or created before the keep check, so even a kept tie has
                // its entry in the descriptor that is written.
                PortType port = port(jeusDD, description, portComponent.getPortComponentName().getValue());
                String tieClass = tieClassName(portComponent, bindingEntry(symbolTable, portComponent));
                // A tie is kept only when fast deploy is on, the descriptor already names the same
                // class and the compiled class passes validation; a renamed binding or a different
                // SEI package changes the name and forces regeneration.
                if (fastDeploy && tieClass.equals(port.getTieClass()) && stillValid(tieClass, symbolTable, classesDir)) {
                    logger.info("ServiceGenerator: keeping " + tieClass);
                    continue;
                }
                // isWrapped() is one flag for the whole WSDL; writeAndCompile still checks style,
                // use and the input part for each operation.
                writeAndCompile(tieClass, portComponent, bindingEntry(symbolTable, portComponent), symbolTable.isWrapped(), classesDir);
                // Reached only after a successful compile, since writeAndCompile throws when javac
                // fails.
                port.setTieClass(tieClass);
            }
        }
        // Written even when every tie was kept.
        runtimeDDFile.marshalDescriptor(new ObjectFactory().createJeusWebservicesDd(jeusDD), archive);
        genContext.setWebservicesDDPair(new WebservicesPair(webservicesDD, jeusDD));
    }

    /**
     * Finds the service by webservice-description name (the last match if several share it),
     * adding one when missing, then the port by port-component name, adding one when missing; new
     * entries go into the descriptor's own lists.
     */
    private static PortType port(JeusWebservicesDdType jeusDD, WebserviceDescriptionType description, String portComponentName) {
        ServiceType service = null;
        for (ServiceType candidate : jeusDD.getService()) {
            if (description.getWebserviceDescriptionName().getValue().equals(candidate.getWebserviceDescriptionName())) {
                service = candidate;
            }
        }
        if (service == null) {
            service = new ServiceType();
            service.setWebserviceDescriptionName(description.getWebserviceDescriptionName().getValue());
            jeusDD.getService().add(service);
        }
        for (PortType port : service.getPort()) {
            if (portComponentName.equals(port.getPortComponentName())) {
                return port;
            }
        }
        PortType port = new PortType();
        port.setPortComponentName(portComponentName);
        service.getPort().add(port);
        return port;
    }

    /**
     * Searches each wsdl:service for a port with the wsdl-port's local part, without comparing the
     * namespace; the first service holding that name wins, and none holding it throws.
     */
    private static BindingEntry bindingEntry(SymbolTable symbolTable, PortComponentType portComponent) {
        QName portName = portComponent.getWsdlPort().getValue();
        for (Object each : symbolTable.getDefinition().getServices().values()) {
            Port port = ((Service) each).getPort(portName.getLocalPart());
            if (port != null) {
                return symbolTable.getBindingEntry(port.getBinding().getQName());
            }
        }
        throw new WebservicesDeploymentException("No wsdl:port " + portName + " for the port component "
                + portComponent.getPortComponentName().getValue());
    }

    /**
     * Puts the tie in the SEI's package, e.g. SEI com.example.Hello with binding HelloBinding
     * gives com.example.HelloBinding_Tie; with no SEI, or an SEI without a package, the tie goes
     * to the default package.
     */
    private static String tieClassName(PortComponentType portComponent, BindingEntry bindingEntry) {
        String sei = portComponent.getServiceEndpointInterface() == null ? "" : portComponent.getServiceEndpointInterface().getValue();
        String packageName = sei.lastIndexOf('.') > 0 ? sei.substring(0, sei.lastIndexOf('.') + 1) : "";
        return packageName + bindingEntry.getBinding().getQName().getLocalPart() + "_Tie";
    }

    /**
     * Loads the tie from the classes folder, with the module loader as parent, and has
     * GenClassValidator check it against the WSDL; any exception, including a missing class, means
     * regenerate. Try-with-resources closes the temporary loader.
     */
    private boolean stillValid(String tieClass, SymbolTable symbolTable, File classesDir) {
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classesDir.toURI().toURL() }, classLoader)) {
            GenClassValidator.validate(Collections.singletonList(tieClass), symbolTable, loader);
            return true;
        } catch (Exception e) {
            logger.info("ServiceGenerator: regenerating " + tieClass + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Renders a QName as Java source, e.g. {urn:x}Add becomes new
     * javax.xml.namespace.QName("urn:x", "Add").
     */
    private static String q(QName name) {
        return "new javax.xml.namespace.QName(\"" + name.getNamespaceURI() + "\", \"" + name.getLocalPart() + "\")";
    }

    /**
     * Maps an XML type to a class literal through Axis's default type mapping, e.g. a type mapped
     * to java.lang.String gives java.lang.String.class; a type without a default mapping stops
     * generation with an exception.
     */
    private static String javaClass(QName xmlType) {
        Class<?> type = DefaultTypeMappingImpl.getSingletonDelegate().getClassForQName(xmlType);
        if (type == null) {
            throw new WebservicesDeploymentException("the type " + xmlType + " has no Java class of its own");
        }
        return type.getCanonicalName() + ".class";
    }

    private static QName partName(Parameter parameter) {
        String local = parameter.getQName().getLocalPart();
        // Keeps only the text after the last '>', e.g. x>y>a becomes a; without a '>' lastIndexOf
        // gives -1 and the whole name is kept.
        return new QName(parameter.getQName().getNamespaceURI(), local.substring(local.lastIndexOf('>') + 1));
    }

    /**
     * The element of an operation's one input part when it is named like the operation: for a
     * document/literal operation, Axis's symbol table then unwraps the parameters it holds.
     */
    private static QName wrapperElement(BindingOperation operation) {
        // Only a one-part input message can be a wrapper; the part's element must have the
        // operation's local name, otherwise the result is null and the caller keeps the binding
        // style.
        Map parts = operation.getOperation().getInput().getMessage().getParts();
        QName element = parts.size() == 1 ? ((Part) parts.values().iterator().next()).getElementName() : null;
        return element != null && element.getLocalPart().equals(operation.getName()) ? element : null;
    }

    /**
     * Builds the tie source: a constructor for the tie base class, getServiceName returning the
     * port-component name, an empty initTypeMappings, and initOperations filling _operations with
     * one OperationDesc per binding operation. It then writes and compiles that source.
     */
    private void writeAndCompile(String tieClass, PortComponentType portComponent, BindingEntry bindingEntry, boolean wrapped,
            File classesDir) throws IOException {
        // A name without a dot gets no package statement, and simpleName is then the whole name
        // because lastIndexOf is -1.
        String packageName = tieClass.lastIndexOf('.') > 0 ? tieClass.substring(0, tieClass.lastIndexOf('.')) : null;
        String simpleName = tieClass.substring(tieClass.lastIndexOf('.') + 1);
        boolean ejb = moduleType == EJB_MODULE;
        StringBuilder source = new StringBuilder();
        if (packageName != null) {
            source.append("package ").append(packageName).append(";\n\n");
        }
        source.append("/** Generated Axis endpoint tie of the binding ").append(bindingEntry.getBinding().getQName()).append(". */\n");
        source.append("public class ").append(simpleName).append(" extends ")
                .append(ejb ? EjbEndpointTie.class.getName() : WebEndpointTie.class.getName()).append(" {\n\n");
        // The constructor signature follows the base class: EJB ties take the bean info and the
        // stateless session container, web ties the servlet context.
        source.append(ejb ? "    public " + simpleName + "(jeus.ejb.metadata.BeanInfo beanInfo, jeus.ejb.container3.StatelessSessionContainer container, String portComponentName) {\n        super(beanInfo, container);\n    }\n\n"
                : "    public " + simpleName + "(javax.servlet.ServletContext servletContext, String portComponentName) {\n        super(servletContext);\n    }\n\n");
        source.append("    public String getServiceName() {\n        return \"").append(portComponent.getPortComponentName().getValue())
                .append("\";\n    }\n\n    protected void initTypeMappings() {\n    }\n\n    protected void initOperations() {\n");
        source.append("        java.util.List<org.apache.axis.description.OperationDesc> operations = new java.util.ArrayList<org.apache.axis.description.OperationDesc>();\n");
        // Style and namespace come from the binding and apply to every operation; the namespace
        // names the operation element when no wrapper applies.
        String style = bindingEntry.getBindingStyle().getName();
        String namespace = bindingEntry.getBinding().getQName().getNamespaceURI();
        for (Object each : bindingEntry.getBinding().getBindingOperations()) {
            BindingOperation operation = (BindingOperation) each;
            Parameters parameters = bindingEntry.getParameters(operation.getOperation());
            Use use = bindingEntry.getInputBodyType(operation.getOperation());
            // as Axis's deployment writer: a wrapped document/literal operation takes the "wrapped" style
            QName wrapper = wrapped && Style.DOCUMENT.getName().equals(style) && Use.LITERAL.equals(use) ? wrapperElement(operation) : null;
            source.append("        {\n            org.apache.axis.description.OperationDesc operation = new org.apache.axis.description.OperationDesc();\n");
            source.append("            operation.setName(\"").append(operation.getName()).append("\");\n");
            // The element QName is the wrapper element for wrapped operations, otherwise {binding
            // namespace}operationName.
            source.append("            operation.setElementQName(").append(q(wrapper != null ? wrapper : new QName(namespace, operation.getName()))).append(");\n");
            for (Object p : parameters.list) {
                Parameter parameter = (Parameter) p;
                // The Java class follows the referenced type when the parameter type is a
                // reference, while the XML type written out is the parameter's own type QName.
                QName type = parameter.getType().getRefType() != null ? parameter.getType().getRefType().getQName() : parameter.getType().getQName();
                // The Axis parameter mode is written as a byte literal, and the two false flags
                // are ParameterDesc's in-header and out-header flags.
                source.append("            operation.addParameter(new org.apache.axis.description.ParameterDesc(").append(q(partName(parameter)))
                        .append(", (byte) ").append(parameter.getMode()).append(", ").append(q(parameter.getType().getQName())).append(", ")
                        .append(javaClass(type)).append(", false, false));\n");
            }
            if (parameters.returnParam != null) {
                Parameter returned = parameters.returnParam;
                source.append("            operation.setReturnType(").append(q(returned.getType().getQName())).append(");\n");
                // Unlike parameters, the return class is taken from the return type's own QName
                // without following a reference.
                source.append("            operation.setReturnClass(").append(javaClass(returned.getType().getQName())).append(");\n");
                source.append("            operation.setReturnQName(").append(q(partName(returned))).append(");\n");
            }
            // Wrapped operations get Axis's wrapped style; the others keep the binding style name.
            source.append("            operation.setStyle(org.apache.axis.constants.Style.getStyle(\"").append(wrapper != null ? Style.WRAPPED.getName() : style)
                    .append("\"));\n");
            source.append("            operation.setUse(org.apache.axis.constants.Use.getUse(\"").append(use.getName()).append("\"));\n");
            source.append("            operations.add(operation);\n        }\n");
        }
        // Publishes the collected descriptions through the base class's _operations field.
        source.append("        _operations = operations.toArray(new org.apache.axis.description.OperationDesc[0]);\n    }\n}\n");

        // The source file goes under the package path in the classes folder, e.g.
        // com/example/HelloBinding_Tie.java, where javac with -d also writes the class.
        File sourceFile = new File(classesDir, tieClass.replace('.', File.separatorChar) + ".java");
        sourceFile.getParentFile().mkdirs();
        Files.write(sourceFile.toPath(), source.toString().getBytes(StandardCharsets.UTF_8));
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        List<String> arguments = new ArrayList<String>();
        arguments.add("-nowarn");
        arguments.add("-d");
        arguments.add(classesDir.getPath());
        arguments.add("-classpath");
        // Compiles against the module loader's classpath joined with the default classpath from
        // CompilerUtils.
        arguments.add(CompilerUtils.getClasspath(classLoader) + CompilerUtils.getDefaultClasspath());
        arguments.add(sourceFile.getPath());
        // Null streams send javac's output to the standard streams; any status other than 0 is a
        // failure.
        int status = compiler.run(null, null, null, arguments.toArray(new String[0]));
        // The source is deleted before the status is checked, so a failed compile leaves no source
        // unless keepGenerated is set.
        if (!keepGenerated) {
            sourceFile.delete();
        }
        if (status != 0) {
            throw new WebservicesDeploymentException("cannot compile the tie " + tieClass);
        }
    }
}
