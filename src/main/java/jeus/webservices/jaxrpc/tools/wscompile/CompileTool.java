package jeus.webservices.jaxrpc.tools.wscompile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import com.sun.xml.rpc.processor.ProcessorAction;
import com.sun.xml.rpc.processor.generator.GeneratorConstants;
import com.sun.xml.rpc.processor.model.Model;
import com.sun.xml.rpc.processor.model.Port;
import com.sun.xml.rpc.processor.model.Service;
import com.sun.xml.rpc.processor.util.GeneratedFileInfo;
import com.sun.xml.rpc.spi.tools.Configuration;
import com.sun.xml.rpc.tools.wscompile.ActionConstants;

import jeus.webservices.jaxrpc.client.BasicService;
import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.webservices.jaxrpc.client.http.HttpClientTransportFactory;
import jeus.webservices.jaxrpc.deployment.ServiceTieGenerator;
import jeus.webservices.jaxrpc.processor.config.parser.ConfigurationProcessor;
import jeus.webservices.jaxrpc.server.TieBase;
import jeus.xml.binding.j2ee.PortComponentType;

/**
 * The RI's wscompile for the module's deployment: its configuration comes from the module's
 * descriptors (the port component, its WSDL and JAX-RPC mapping file) instead of a configuration
 * file, and its output fits the server: ties extend the module's TieBase and its handler chain,
 * EJB ties call the bean TieBase holds, Service_Impl extends the module's BasicService with the
 * WSDL location, and stubs get the module's HTTP transport factory and the client DD's stub
 * properties.
 */
public class CompileTool extends com.sun.xml.rpc.tools.wscompile.CompileTool {

    private final String program;
    private PortComponentType portComponentType;
    private String wsdlLocation;
    private String jaxrpcMappingLocation;
    private boolean doCompile = true;
    private final Map<QName, String> tieClassMap = new LinkedHashMap<QName, String>();
    private final Map<QName, String> serviceImplClassMap = new LinkedHashMap<QName, String>();

    public CompileTool(OutputStream out, String program) {
        super(out, program);
        this.program = program;
    }

    public void setPortComponentType(PortComponentType portComponentType) {
        this.portComponentType = portComponentType;
    }

    public void setWsdlLocation(String wsdlLocation) {
        this.wsdlLocation = wsdlLocation;
    }

    public void setJaxrpcMappingLocation(String jaxrpcMappingLocation) {
        this.jaxrpcMappingLocation = jaxrpcMappingLocation;
    }

    public void setDoCompile(boolean doCompile) {
        this.doCompile = doCompile;
    }

    /** @return the tie class of each generated port, by WSDL port name */
    public Map<QName, String> getTieClassMap() {
        return tieClassMap;
    }

    /** @return the Service_Impl class of each generated service, by WSDL service name */
    public Map<QName, String> getServiceImplClassMap() {
        return serviceImplClassMap;
    }

    @Override
    protected Configuration createConfiguration() throws Exception {
        return new ConfigurationProcessor(environment).process(portComponentType, wsdlLocation, jaxrpcMappingLocation);
    }

    /**
     * A run for a port component writes the tie of its own wsdl-port only: the model holds every
     * port of the WSDL service, and the port component's handlers are the server chain of them all.
     * The other generators still see every port, so the classes the ports share serve them all.
     */
    @Override
    protected ProcessorAction getAction(String name) {
        final ProcessorAction action = super.getAction(name);
        if (!ActionConstants.ACTION_TIE_GENERATOR.equals(name) || portComponentType == null
                || portComponentType.getWsdlPort() == null) {
            return action;
        }
        final QName wsdlPort = portComponentType.getWsdlPort().getValue();
        return new ProcessorAction() {
            public void perform(Model model, com.sun.xml.rpc.processor.config.Configuration config, Properties options) {
                Map<Service, List> ports = new HashMap<Service, List>();
                for (Iterator services = model.getServices(); services.hasNext();) {
                    Service service = (Service) services.next();
                    ports.put(service, service.getPortsList());
                    Port own = service.getPortByName(wsdlPort);
                    service.setPortsList(own == null ? new ArrayList() : new ArrayList(Collections.singletonList(own)));
                }
                try {
                    action.perform(model, config, options);
                } finally {
                    for (Map.Entry<Service, List> entry : ports.entrySet()) {
                        entry.getKey().setPortsList(entry.getValue());
                    }
                }
            }
        };
    }

    @Override
    protected void compileGeneratedClasses() {
        Model model = (Model) processor.getModel();
        for (Iterator services = model.getServices(); services.hasNext();) {
            Service service = (Service) services.next();
            String serviceInterface = service.getJavaInterface().getName();
            serviceImplClassMap.put(service.getName(), serviceInterface + "_Impl");
            for (Iterator ports = service.getPorts(); ports.hasNext();) {
                Port port = (Port) ports.next();
                tieClassMap.put(port.getName(), environment.getNames().tieFor(port));
            }
        }
        try {
            for (Iterator files = environment.getGeneratedFiles(); files.hasNext();) {
                adapt((GeneratedFileInfo) files.next());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (doCompile) {
            super.compileGeneratedClasses();
        }
    }

    private void adapt(GeneratedFileInfo info) throws IOException {
        File file = info.getFile();
        String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String adapted = source;
        if (GeneratorConstants.FILE_TYPE_TIE.equals(info.getType())) {
            adapted = adapted.replace("extends com.sun.xml.rpc.server.TieBase", "extends " + TieBase.class.getName())
                    .replace("com.sun.xml.rpc.client.HandlerChainImpl", HandlerChainImpl.class.getName());
            if (ServiceTieGenerator.PROGRAM_EJB.equals(program)) {
                adapted = adapted.replace("getTarget()", "getSEIBean()");
            }
        } else if (GeneratorConstants.FILE_TYPE_SERVICE_IMPL.equals(info.getType())) {
            // A location without a scheme is a URI path whose escapes stay as they are.
            String wsdl = wsdlLocation.indexOf(':') > 1 ? wsdlLocation : "file:" + wsdlLocation;
            adapted = adapted.replace("extends com.sun.xml.rpc.client.BasicService", "extends " + BasicService.class.getName())
                    .replace("com.sun.xml.rpc.client.HandlerChainImpl", HandlerChainImpl.class.getName())
                    .replace("getHandlerRegistry()", "_getHandlerRegistry()")
                    .replaceAll("(?s)super\\(serviceName, (new QName\\[\\] \\{.*?\\}),\\s*([^;]*)\\);",
                            "super(serviceName, $1, $2, " + CompileTool.class.getName() + ".url(\"" + wsdl.replace("\\", "/") + "\"));")
                    .replaceAll("(?s)getHandlerChain\\((\\w+)\\)\\);(.*?)stub\\._initialize\\(super\\.internalTypeRegistry\\);",
                            "getHandlerChain($1));$2stub._initialize(super.internalTypeRegistry);\n            stub._setTransportFactory(new "
                            + HttpClientTransportFactory.class.getName() + "());\n            configureStubProperties(stub, $1);");
        }
        if (!adapted.equals(source)) {
            Files.write(file.toPath(), adapted.getBytes(StandardCharsets.UTF_8));
        }
    }


    /** The WSDL location a generated Service_Impl passes to its BasicService. */
    public static java.net.URL url(String location) {
        try {
            return new java.net.URL(location);
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(location, e);
        }
    }
}
