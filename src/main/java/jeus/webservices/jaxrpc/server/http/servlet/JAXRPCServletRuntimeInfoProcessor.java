/*
 * Builds the JAX-RPC runtime description of a web module's servlet-based endpoints at deployment.
 * process() reads the standard and vendor web service descriptors from WEB-INF of the module's
 * root archive. For each web service description it parses the WSDL once and turns each
 * servlet-linked port component into a JAXRPCRuntimeEndpointInfo, loading its interface,
 * implementation and tie classes through the supplied class loader. The linked servlet's init
 * parameter names the implementation class, and its first URL mapping gives the endpoint path. The
 * tie class comes from the vendor descriptor or a naming rule. After each description's ports, its
 * WSDL may be published to files, and with the WS-Policy switch on each endpoint also gets a
 * JAX-WS adapter built around the servlet JAXRPCProvider.
 */
package jeus.webservices.jaxrpc.server.http.servlet;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.JAXRPCServletException;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;
import com.sun.xml.ws.api.server.Container;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.jaxrpc.deployment.JAXWSEndpointDeploymentProcessor;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.server.ServerUtil;
import jeus.webservices.jaxrpc.server.http.JAXRPCRuntimeEndpointInfo;
import jeus.webservices.jaxrpc.server.http.WSDLFilePublisher;
import jeus.webservices.jaxws.deployment.EndpointDeploymentProcessor;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.EndpointAdapterList;
import jeus.webservices.jaxws.transport.http.servlet.ServletContainer;
import jeus.webservices.jaxws.transport.http.servlet.ServletResourceLoader;
import jeus.webservices.spi.EWSProviderImpl;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

public class JAXRPCServletRuntimeInfoProcessor {
    public static final String className = JAXRPCServletRuntimeInfoProcessor.class.getName();

    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    /**
     * Init-parameter name looked up on the linked servlet to find the implementation class; it is
     * this class's fully qualified name followed by ".ImplementationClass".
     */
    public static final String IMPLEMENTATION_CLASS = className + ".ImplementationClass";

    protected static final String fs = File.separator;

    protected static final String J2EE_WEBSERVICES_DD = "webservices.xml";

    protected static final String JEUS_WEBSERVICES_DD = "jeus-webservices-dd.xml";

    /**
     * Used by loadClass for every class load and passed to the JAX-WS deployment processor.
     */
    protected ClassLoader classLoader;

    private static final String WEB_INF = "WEB-INF";

    /**
     * Supplies the root archive, context path, web descriptor and resources. process()
     * dereferences it, so instances made with the no-argument constructor cannot run process().
     */
    private Context context;

    public JAXRPCServletRuntimeInfoProcessor() {
    }

    public JAXRPCServletRuntimeInfoProcessor(ClassLoader utilClassLoader, Context context) {
        classLoader = utilClassLoader;
        this.context = context;
    }

    /**
     * A missing descriptor leaves its value null instead of failing. Any exception from reading or
     * processing is rethrown as WebservicesDeploymentException carrying the original message and
     * cause.
     */
    public JAXRPCRuntimeInfo process() throws WebservicesDeploymentException {
        WebservicesType webservicesDD = null;
        JeusWebservicesDdType extDD = null;
        FileArchive archive = context.getMBean().getRootArchive();
        try {
            // The path uses File.separator, for example "WEB-INF/webservices.xml" on Unix.
            if (archive.contains(WEB_INF + fs + J2EE_WEBSERVICES_DD)) {
                webservicesDD = (WebservicesType) new WebservicesDeploymentDescriptorFile(WEB_INF)
                        .getDeploymentDescriptor(archive);
            }
            if (archive.contains(WEB_INF + fs + JEUS_WEBSERVICES_DD)) {
                extDD = (JeusWebservicesDdType) new WebservicesRuntimeDDFile(WEB_INF)
                        .getDeploymentDescriptor(archive);
            }

            return process(webservicesDD, extDD);
        } catch (Exception ex) {
            throw new WebservicesDeploymentException(ex.getMessage(), ex);
        }
    }

    private JAXRPCRuntimeInfo process(WebservicesType webservicesDD, JeusWebservicesDdType jeusWebservicesDD)
            throws Exception {
        JAXRPCRuntimeInfo info = new JAXRPCRuntimeInfo();
        List<RuntimeEndpointInfo> endpoints = new ArrayList<>();
        String baseAddress = "http://localhost:" + ServerUtil.getDefaultHttpPort()[0] + context.getContextPath();

        // Without webservices.xml there are no endpoints.
        for (WebserviceDescriptionType webserviceDescription : webservicesDD == null
                ? Collections.<WebserviceDescriptionType>emptyList() : webservicesDD.getWebserviceDescription()) {
            // A leading slash makes the path context-relative for getResource; for example,
            // "WEB-INF/wsdl/Hello.wsdl" becomes "/WEB-INF/wsdl/Hello.wsdl". The mapping file path
            // below gets the same treatment.
            String wsdlFile = webserviceDescription.getWsdlFile().getValue();
            if (!wsdlFile.startsWith("/")) {
                wsdlFile = "/" + wsdlFile;
            }
            String jaxrpcMappingFile = webserviceDescription.getJaxrpcMappingFile().getValue();
            if (!jaxrpcMappingFile.startsWith("/")) {
                jaxrpcMappingFile = "/" + jaxrpcMappingFile;
            }
            // The WSDL is parsed once per description and shared by all its ports.
            Definition wsdlDefinition = getWSDLDefinition(wsdlFile);
            // The vendor service entry is matched by description name and is used later for
            // tie-class overrides and file publishing.
            ServiceType service = PreDeployProcessor.getServiceType(webserviceDescription
                    .getWebserviceDescriptionName().getValue(), jeusWebservicesDD);

            for (PortComponentType portComponent : webserviceDescription.getPortComponent()) {
                // Port components with no servlet link are skipped and never become endpoints.
                String servletName = PreDeployProcessor.getLinkName(portComponent);
                if (servletName == null) {
                    continue;
                }

                RuntimeEndpointInfo rei = new JAXRPCRuntimeEndpointInfo();
                String portComponentName = portComponent.getPortComponentName().getValue();
                rei.setName(portComponentName);
                logger.finest("RuntimeEndpointInfo#Name=" + rei.getName());

                String interfaceName = portComponent.getServiceEndpointInterface().getValue();
                logger.finest("RuntimeEndpointInfo#RemoteInterface=" + interfaceName);
                rei.setRemoteInterface(loadClass(interfaceName));

                // Taken from the IMPLEMENTATION_CLASS init parameter of the servlet named by the
                // link.
                String implementationClass = getImplementationClass(servletName);
                logger.finest("RuntimeEndpointInfo#ImplementationClass=" + implementationClass);
                rei.setImplementationClass(loadClass(implementationClass));

                rei.setModelFileName(jaxrpcMappingFile);
                logger.finest("RuntimeEndpointInfo#JaxrpcMappingFile=" + rei.getModelFileName());

                rei.setWSDLFileName(wsdlFile);
                logger.finest("RuntimeEndpointInfo#WSDLFileName=" + rei.getWSDLFileName());

                rei.setPortName(portComponent.getWsdlPort().getValue());
                logger.finest("RuntimeEndpointInfo#PortName=" + rei.getPortName());

                // The service is the first WSDL service that declares this port's local name. The
                // port must be declared in the WSDL for the QName lookup to succeed.
                Service wsdlService = getWSDLService(wsdlDefinition, rei.getPortName().getLocalPart());
                rei.setServiceName(wsdlService.getQName());
                logger.finest("RuntimeEndpointInfo#ServiceName=" + rei.getServiceName());

                rei.setUrlPattern(getURLPattern(servletName));
                logger.finest("RuntimeEndpointInfo#UrlPattern=" + rei.getUrlPattern());

                // A non-blank tie class in the vendor descriptor's port entry wins. A missing port
                // entry, or a null or whitespace-only value, falls back to the naming rule in
                // getTieClassName.
                PortType port = PreDeployProcessor.getPortType(portComponentName, service);
                String tieClassName = port == null ? null : port.getTieClass();
                if ((tieClassName == null) || (tieClassName.trim().equals(""))) {
                    tieClassName = getTieClassName(wsdlService, interfaceName, portComponent.getWsdlPort().getValue()
                            .getLocalPart());
                }
                logger.finest("RuntimeEndpointInfo#TieClassName=" + tieClassName);
                rei.setTieClass(loadClass(tieClassName));

                // The cast depends on rei having been created as a JAXRPCRuntimeEndpointInfo
                // above.
                if (EWSProviderImpl.JAXRPC_WSPOLICY) {
                    ((JAXRPCRuntimeEndpointInfo) rei).setEndpointAdapter(configJAXWSAdapter(servletName));
                }

                rei.setDeployed(true);
                endpoints.add(rei);
                logger.info("RuntimeEndpointInfo#EndpointAddress=" + baseAddress + rei.getUrlPattern());
            }
            // The list passed here accumulates across descriptions, so it also holds endpoints
            // from earlier descriptions, not only this one's.
            doFilePublish(context, service, endpoints, wsdlFile);
        }
        info.setEndpoints(endpoints);
        return info;
    }

    /**
     * Scans every servlet descriptor for a matching name and returns its init parameter. It
     * returns null when no descriptors exist, no servlet matches, or the parameter is absent.
     */
    private String getImplementationClass(String servletName) {
        WebAppDescriptor webAppDesc = context.getWebAppDesc();
        if (webAppDesc.getServletDescriptors() != null) {
            for (ServletDescriptor servletDescriptor : webAppDesc.getServletDescriptors().values()) {
                if (servletName.equals(servletDescriptor.getServletName())) {
                    return servletDescriptor.getInitParamValue(IMPLEMENTATION_CLASS);
                }
            }
        }
        return null;
    }

    /**
     * Only the first mapping is used; for example, mappings "/hello" and "/hi" give "/hello". The
     * servlet therefore needs at least one mapping.
     */
    private String getURLPattern(String servletName) {
        Vector<String> mappings = context.getWebAppDesc().getServletMappings().get(servletName);
        return mappings.firstElement();
    }

    /**
     * The WSDL is read through the external URL string of the context resource, which gives the
     * reader a base location for the document.
     */
    private Definition getWSDLDefinition(String wsdlFile) throws WSDLException, IOException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();

        return reader.readWSDL(context.getResource(wsdlFile).toExternalForm());
    }

    /**
     * Returns the first service in the map's iteration order whose ports include portName, or null
     * if none does. If several services declare the same port name, that order decides which one
     * is returned.
     */
    protected Service getWSDLService(Definition definition, String portName) {
        Map services = definition.getServices();
        for (Iterator i = services.values().iterator(); i.hasNext(); ) {
            Service service = (Service) i.next();
            if (service.getPort(portName) != null) {
                return service;
            }
        }

        return null;
    }

    protected String getTieClassName() {
        return null;
    }

    /**
     * With one port, or with no other port sharing this port's binding QName, the name is
     * interface plus "_Tie". For example, interface "com.x.Hello" and port "HelloPort" give
     * "com.x.Hello_Tie". If a second port uses the same binding, the result is
     * "com.x.Hello_HelloPort_Tie".
     */
    protected String getTieClassName(Service wsdlService, String interfaceName, String wsdlPortName) {
        if (wsdlService.getPorts().size() > 1) {
            Port wsdlPort = wsdlService.getPort(wsdlPortName);
            Binding wsdlBinding = wsdlPort.getBinding();
            // A port-specific tie name is used when another port shares the same binding
            boolean isDuplicated = false;
            Map ports = wsdlService.getPorts();
            for (Iterator iter = ports.keySet().iterator(); iter.hasNext(); ) {
                String portName = (String) iter.next();
                if (!wsdlPortName.equals(portName)) {
                    if (wsdlBinding.getQName().equals(((Port) ports.get(portName)).getBinding().getQName())) {
                        isDuplicated = true;
                        break;
                    }
                }
            }
            if (isDuplicated) {
                return interfaceName + "_" + wsdlPortName + "_Tie";
            }
        }
        return interfaceName + "_Tie";
    }

    /**
     * Loads and initializes the class. A missing class is logged at SEVERE and rethrown as
     * JAXRPCServletException with the class name, which process() wraps into a deployment failure.
     */
    protected Class loadClass(String name) {
        try {
            return Class.forName(name, true, classLoader);
        } catch (ClassNotFoundException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new JAXRPCServletException("runtime.parser.classNotFound", name);
        }
    }

    /**
     * Publishes only when the vendor service entry has a wsdl-publish element containing a
     * file-publish element; otherwise it does nothing.
     */
    protected void doFilePublish(ServletContext servletContext, ServiceType service,
            List<RuntimeEndpointInfo> endpoints, String wsdlFileLocation) throws Exception {
        if ( service != null && service.getWsdlPublish()!=null &&
                service.getWsdlPublish().getFilePublish() !=null ) {
            Map<String, RuntimeEndpointInfo> fixedUrlPatternEndpoints = registerEndpointUrlPattern(endpoints);
            WSDLFilePublisher publisher = new WSDLFilePublisher(servletContext);
            publisher.publish(service.getWsdlPublish().getFilePublish(), wsdlFileLocation, fixedUrlPatternEndpoints);
        }
    }

    /**
     * Keeps the first endpoint for each URL pattern, so later duplicates are dropped. For example,
     * endpoints A and B both at "/svc" leave only A.
     */
    private Map<String, RuntimeEndpointInfo> registerEndpointUrlPattern(List<RuntimeEndpointInfo> endpoints) {
        Map<String, RuntimeEndpointInfo> fixedUrlPatternEndpoints = new HashMap<String, RuntimeEndpointInfo>();
        for (RuntimeEndpointInfo info : endpoints) {
            String urlPattern = info.getUrlPattern();
            if (!fixedUrlPatternEndpoints.containsKey(urlPattern)) {
                fixedUrlPatternEndpoints.put(urlPattern, info);
            }
        }
        return fixedUrlPatternEndpoints;
    }

    /**
     * Runs a JAX-WS endpoint deployment for this servlet inside a servlet container, with the
     * servlet-package JAXRPCProvider as the implementation class. Only the first adapter returned
     * is used, so the processor must return at least one.
     */
    private EndpointAdapter configJAXWSAdapter(String servletName) throws Exception {
        Container container = new ServletContainer(context.getMBean(), context, null);

        EndpointDeploymentProcessor<EndpointAdapter> processor = new JAXWSEndpointDeploymentProcessor<EndpointAdapter>(classLoader, new ServletResourceLoader(context),
                container, new EndpointAdapterList(), servletName, JAXRPCProvider.class);
        List<EndpointAdapter> adapters = processor.process();
        return adapters.get(0);
    }
}
