/*
 * Builds a JAX-RPC processor Configuration in one of four ways: from a port component with its
 * WSDL and mapping file, from an RMI service config, from a WSDL with namespace-to-package
 * mappings, or from a WSDL with a mapping file. Each public process overload creates a new
 * Configuration bound to the shared environment and fills its model info from the matching
 * protected processModelInfo hook. The hooks hand the work to a J2EE, RMI or WSDL model info
 * processor, and subclasses can override them.
 */
package jeus.webservices.jaxrpc.processor.config.parser;

import com.sun.xml.rpc.processor.config.ModelInfo;
import com.sun.xml.rpc.processor.util.ProcessorEnvironment;
import com.sun.xml.rpc.spi.tools.Configuration;

import java.util.HashMap;

import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.jeusDD.ServiceConfigType;

public class ConfigurationProcessor {
    /**
     * Set once by the constructor and passed to every Configuration this instance creates.
     */
    private ProcessorEnvironment _env;

    public ConfigurationProcessor(ProcessorEnvironment env) {
        _env = env;
    }

    /**
     * The only entry that hands a port component to the J2EE processor, so only this path can
     * yield a server handler chain.
     */
    public Configuration process(
            PortComponentType portComponent,
            String wsdlLocation,
            String jaxrpcMappingLocation) {
        com.sun.xml.rpc.processor.config.Configuration configuration =
                new com.sun.xml.rpc.processor.config.Configuration(_env);

        configuration.setModelInfo(processModelInfo(portComponent,
                wsdlLocation,
                jaxrpcMappingLocation));

        return configuration;
    }

    protected ModelInfo processModelInfo(
            PortComponentType portComponent,
            String wsdlLocation,
            String jaxrpcMappingLocation) {
        J2EEModelInfoProcessor miProcessor = new J2EEModelInfoProcessor();
        // The fixed string "package_ignored" is passed as the package name, since this overload
        // has no caller-supplied package.
        return miProcessor.process(portComponent, wsdlLocation,
                "package_ignored",
                jaxrpcMappingLocation);
    }


    public Configuration process(ServiceConfigType service) {
        com.sun.xml.rpc.processor.config.Configuration configuration =
                new com.sun.xml.rpc.processor.config.Configuration(_env);

        configuration.setModelInfo(processModelInfo(service));

        return configuration;
    }

    protected ModelInfo processModelInfo(ServiceConfigType service) {
        // A new processor is made per call, so no state carries over between services.
        RmiModelInfoProcessor miProcessor = new RmiModelInfoProcessor();
        return miProcessor.process(service);
    }

    public Configuration process(
            String wsdlLocation,
            String packageName,
            HashMap namespaceMappings) {
        com.sun.xml.rpc.processor.config.Configuration configuration =
                new com.sun.xml.rpc.processor.config.Configuration(_env);

        configuration.setModelInfo(processModelInfo(wsdlLocation, packageName,
                namespaceMappings));

        return configuration;
    }

    /**
     * A literal null third argument fits both this overload and the HashMap one, so the call will
     * not compile without a cast.
     */
    public Configuration process(String wsdlLocation, String packageName,
                                 String jaxrpcMappingLocation) {
        com.sun.xml.rpc.processor.config.Configuration configuration =
                new com.sun.xml.rpc.processor.config.Configuration(_env);

        configuration.setModelInfo(processModelInfo(wsdlLocation, packageName,
                jaxrpcMappingLocation));

        return configuration;
    }

    protected ModelInfo processModelInfo(
            String wsdlLocation,
            String packageName,
            HashMap namespaceMappings) {
        WSDLModelInfoProcessor miProcessor = new WSDLModelInfoProcessor();
        return miProcessor.process(wsdlLocation, packageName, namespaceMappings);
    }

    protected ModelInfo processModelInfo(
            String wsdlLocation,
            String packageName,
            String jaxrpcMappingLocation) {
        J2EEModelInfoProcessor miProcessor = new J2EEModelInfoProcessor();
        // Passing a null port component makes the J2EE processor skip the server handler chain and
        // only set package, location and mapping.
        return miProcessor.process(null,
                wsdlLocation, packageName,
                jaxrpcMappingLocation);
    }
}
