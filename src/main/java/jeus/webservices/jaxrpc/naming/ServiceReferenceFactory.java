/*
 * Turns a JNDI Reference into a configured JAX-RPC Service for a client service reference. It
 * deserializes the standard service-ref descriptor and, if present, the vendor service-client
 * descriptor from binary reference addresses. It then picks a client model from whether a WSDL
 * file and a JAX-RPC mapping file are declared. It builds the Service by instantiating a generated
 * implementation class or by calling the shared ServiceFactoryImpl. Finally it attaches port
 * infos, client security settings and per-port handler chains before returning the Service.
 */
package jeus.webservices.jaxrpc.naming;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import jeus.servlet.loader.ContextLoader;
import jeus.util.logging.JeusLogger;
import jeus.webservices.descriptor.j2ee.client.Handler;
import jeus.webservices.descriptor.j2ee.client.InitParam;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.jaxrpc.ClientType;
import jeus.webservices.jaxrpc.client.BasicService;
import jeus.webservices.jaxrpc.client.HandlerChainImpl;
import jeus.webservices.jaxrpc.client.ServiceFactoryImpl;
import jeus.webservices.jaxrpc.security.ClientSecurityGenerator;

/**
 * The class ServiceReferenceFactory provides ObjectFactory implementation of ServiceReference.
 */
public class ServiceReferenceFactory implements ObjectFactory {
    /**
     * Fully qualified class name, also used as the logger name.
     */
    public static final String className = ServiceReferenceFactory.class.getName();

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

    /**
     * One factory instance shared by every lookup; it builds WSDL-based and WSDL-less services in
     * the dynamic-proxy and DII cases.
     */
    private static final ServiceFactory serviceFactory = new ServiceFactoryImpl();

    public ServiceReferenceFactory() {

    }

    /*
     * Implementation of ObjectFactory::getObjectInstance() (non-Javadoc)
     *
     * @see ObjectFactory#getObjectInstance(java.lang.Object, javax.naming.Name,
     *      javax.naming.Context, java.util.Hashtable)
     */
    public Object getObjectInstance(Object refObject, Name name, Context nameCtx, Hashtable environment)
            throws Exception {

        // Returning null tells the naming layer this factory cannot build an object from the given
        // input.
        if (!(refObject instanceof Reference)) {
            return null;
        }

        Reference reference = (Reference) refObject;

        /*
         * STEP 1. Gather data to create ServiceRef.
         */

        String serviceImplClass = null;
        // Each of these stays null when the reference carries no service-client-xml address, so
        // later steps fall back to the standard descriptor or to the WSDL.
        String wsdlOverrideLocation = null;
        QName serviceQName = null;
        List<PortInfo> portInfoList = null;
        ServiceClient extDD = null;

        // [service-client-xml] -> [serviceImplClass, wsdlOverrideLocation,
        // portInfoList, serviceQName]
        BinaryRefAddr extDDAddr = (BinaryRefAddr) reference.get("service-client-xml");
        // The vendor descriptor is optional; without it, steps that need it (security
        // configuration, port infos, implementation class override) are skipped.
        if (extDDAddr != null) {

            ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) extDDAddr.getContent());
            // The address content is a Java-serialized ServiceClient object, so the descriptor
            // classes must be loadable here.
            extDD = (ServiceClient) new ObjectInputStream(bais).readObject();

            serviceImplClass = extDD.getServiceImplClass();
            logger.finest("[ServiceReferenceFactory] serviceImplClass=" + serviceImplClass);

            wsdlOverrideLocation = extDD.getWsdlOverride();

            serviceQName = extDD.getServiceQName();
            portInfoList = extDD.getPortInfoList();
        }

        ServiceRef stdDD = null;
        // [service-ref-xml]
        BinaryRefAddr stdDDAddr = (BinaryRefAddr) reference.get("service-ref-xml");
        // The standard descriptor is read unconditionally; a QName from the vendor descriptor
        // takes precedence over the one it declares.
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) stdDDAddr.getContent());
        stdDD = (ServiceRef) new ObjectInputStream(bais).readObject();

        if (serviceQName == null) {
            serviceQName = stdDD.getServiceQName();
        }

        // Trimmed because it is compared by exact string equality against javax.xml.rpc.Service
        // below.
        String serviceInterface = stdDD.getServiceInterface().trim();

        // determine whether wsdlFileLocation has been set
        String wsdlFileLocation = (stdDD.getWsdlFile() == null || stdDD.getWsdlFile().trim().equals("")) ? null
                : stdDD.getWsdlFile();

        // determine whether jaxrpcMappingFileLocation has been set
        String jaxrpcMappingFileLocation = (stdDD.getJaxrpcMappingFile() == null || stdDD.getJaxrpcMappingFile().trim()
                .equals("")) ? null : stdDD.getJaxrpcMappingFile();

        /*
         * STEP 2. Determine the client programming model
         *
         * @see ClientType
         */

        ClientType clientType = null;

        // Blank or whitespace-only descriptor values were turned into null above, so these checks
        // treat empty strings as unset.
        if ((wsdlFileLocation != null) && (jaxrpcMappingFileLocation != null)) {

            // With both files present, only the generic Service interface and no implementation
            // class override select dynamic proxies; any specific interface or explicit
            // implementation class means generated stubs.
            if ((serviceImplClass == null) && (serviceInterface.equals("javax.xml.rpc.Service"))) {
                clientType = ClientType.DYNAMIC_PROXIES; // Case 2
            } else {
                clientType = ClientType.GENERATED_STUBS; // Case 1
            }

        } else if ((wsdlFileLocation != null) && (jaxrpcMappingFileLocation == null)) {
            clientType = ClientType.DII_WI_WSDL; // Case 3
        } else {
            // Reached whenever no WSDL file is declared, whether or not a mapping file is.
            clientType = ClientType.DII_WO_WSDL; // Case 4
        }
        logger.finest("[ServiceReferenceFactory] clientModel=" + clientType);

        /*
         * STEP 3. Create the appropriate JAX-RPC Service.
         */

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Service service = null;

        // Exactly one branch assigns service; the default throws, so service is non-null after the
        // switch unless a factory call returns null.
        switch (clientType) {
            case GENERATED_STUBS:
                /* Case 1: Static Stubs */

                if (serviceImplClass == null) {
                    // Default naming convention for a generated implementation; for example,
                    // interface com.example.MyService loads com.example.MyService_Impl.
                    serviceImplClass = serviceInterface + "_Impl";
                }

                // Loaded through the thread context class loader so classes from the calling
                // module are visible; a no-argument constructor is required.
                Class serviceClass = classLoader.loadClass(serviceImplClass);
                service = (Service) serviceClass.newInstance();

                logger.info("[ServiceReferenceFactory] service=" + service);
                break;

            case DYNAMIC_PROXIES:
            case DII_WI_WSDL: {
                /* Case 2: Dynamic Proxy */
                /* Case 3: DII with WSDL */

                logger.info("[ServiceReferenceFactory] " + "wsdlFileLocation=" + wsdlFileLocation
                        + ", wsdlOverrideLocation=" + wsdlOverrideLocation);
                // The result can be null when the file is not found or the scheme is not http,
                // https or file.
                URL wsdlDocumentLocation = getWSDLDocumentLocation(classLoader, wsdlFileLocation, wsdlOverrideLocation);

                // When neither descriptor names a service, the WSDL is parsed to pick one,
                // optionally matching the configured ports.
                if (serviceQName == null) {
                    serviceQName = getServiceQName(wsdlDocumentLocation, portInfoList);
                }

                service = serviceFactory.createService(wsdlDocumentLocation, serviceQName);
                logger.info("[ServiceReferenceFactory] service=" + service + ", serviceQName=" + serviceQName
                        + ", wsdlDocumentLocation=" + wsdlDocumentLocation);
            }
            break;

            case DII_WO_WSDL: {
                /* Case 4: DII without WSDL */
                service = serviceFactory.createService(serviceQName);
                logger.info("[ServiceReferenceFactory] service=" + service + ", serviceQName=" + serviceQName);
            }
            break;

            default:
                // Unreachable with the current ClientType branches above.
                throw new JAXRPCException("Unknown ClientModel");
        }

        // This cast assumes every Service built above is a BasicService.
        // Only the module's own services take the port infos; generated Axis service locators
        // configure their stubs themselves.
        if (portInfoList != null && service instanceof BasicService) {
            ((BasicService) service).setPortInfoList(portInfoList);
        }

        /*
         * STEP 4. Configure the client security handler if necessary.
         */
        if (extDD != null) {
            // Needs both descriptors, so security is configured only when the vendor descriptor
            // exists.
            ClientSecurityGenerator.configSecurityHandler(stdDD, extDD);
        }

        /*
         * STEP 5. Configure JAX-RPC Handlers if necessary.
         */

        List handlers = stdDD.getHandlers();

        // Handlers are applied to every port that the built Service reports.
        if (handlers != null && !handlers.isEmpty()) {
            configureJaxRpcHandlers(handlers, service, service.getPorts(), classLoader);
        }

        return service;
    }

    /**
     * {@link Service} can be built by using the wsdl file location that is
     * specified in the {@link ServiceRef} object or in the
     * {@link ServiceClient} object.
     */
    private URL getWSDLDocumentLocation(ClassLoader classLoader, String wsdlFileLocation, String wsdlOverrideLocation)
            throws Exception {

        URL wsdlDocumentLocation = null;

        // A deployer override wins outright and must be an absolute URL, otherwise the URL
        // constructor throws.
        if (wsdlOverrideLocation != null) {
            // case 1
            // The location of WSDL document can specified by an enterprise
            // deployer using the "wsdlOverride" property in the service client
            // descriptor.
            wsdlDocumentLocation = new URL(wsdlOverrideLocation);
        } else {
            // case 2
            URI wsdlFileURI = new URI(wsdlFileLocation);
            // A location without a scheme is treated as relative to the module.
            String scheme = wsdlFileURI.getScheme(); // protocol

            // 1.1 Relative to a module
            if (scheme == null) {

                // For a web module the path is resolved against the servlet context, which
                // requires a leading slash: META-INF/x.wsdl becomes /META-INF/x.wsdl.
                if (classLoader instanceof ContextLoader) {
                    wsdlDocumentLocation = ((ContextLoader) classLoader).getContext().getResource(
                            wsdlFileLocation.startsWith("/") ? wsdlFileLocation : "/" + wsdlFileLocation);
                } else {
                    // Other loaders resolve the path as a class path resource, which may yield
                    // null.
                    wsdlDocumentLocation = classLoader.getResource(wsdlFileLocation);
                }

            } else if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
                // 1.2 Absolute location
                wsdlDocumentLocation = wsdlFileURI.toURL();
            }
        }

        // Stays null for schemes other than http, https and file, or for a relative path that does
        // not resolve.
        return wsdlDocumentLocation;
    }

    /**
     * This returns the QName of the first WSDL service that declares any configured port, or null
     * if none does; without configured ports, the first WSDL service. The order follows the
     * definition's service map.
     */
    private QName getServiceQName(URL wsdlDocumentLocation, List<PortInfo> portInfoList) throws WSDLException {

        // read WSDL definition
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        // Throws WSDLException if the document cannot be read or parsed.
        Definition definition = reader.readWSDL(wsdlDocumentLocation.toExternalForm());

        Map services = definition.getServices();
        Iterator i = services.values().iterator();

        while (i.hasNext()) {

            javax.wsdl.Service service = (javax.wsdl.Service) i.next();
            // With no configured ports, the first service in iteration order is chosen.
            if (portInfoList == null || portInfoList.isEmpty()) {
                return service.getQName();
            }

            for (PortInfo portInfo : portInfoList) {
                // Ports match by local name only; for example, a configured port {ns}EchoPort
                // matches a WSDL port named EchoPort in any service.
                if (service.getPort(portInfo.getWsdlPort().getLocalPart()) != null) {
                    return service.getQName();
                }
            }
        }

        return null;
    }

    /*
     * Implementation of Granular Handler Configuration
     */
    private static void configureJaxRpcHandlers(List handlerInfos, Service service, Iterator ports,
            ClassLoader loader) throws ClassNotFoundException {

        // Callers already check this, so the guard only protects direct calls.
        if (handlerInfos == null || handlerInfos.isEmpty()) {
            return;
        }

        // The handler registry is reached through the BasicService-specific accessor.
        HandlerRegistry registry = ((BasicService) service)._getHandlerRegistry();

        // for each port
        while (ports.hasNext()) {

            QName nextPort = (QName) ports.next();

            // Handlers are appended to the list the registry returns for this port, keeping any
            // chain already present and preserving descriptor order.
            List<HandlerInfo> handlerChain = (List<HandlerInfo>) registry.getHandlerChain(nextPort);
            List soapRoles = new ArrayList();

            // for each handler, checks the port-name
            Iterator iter = handlerInfos.iterator();

            while (iter.hasNext()) {

                Handler nextHandler = (Handler) iter.next();

                // An empty port-name list applies the handler to every port; otherwise it applies
                // only to listed ports, so a handler limited to port A is skipped for port B.
                List portNames = nextHandler.getPortNames();

                // if the port-name does not exist or equals to the current
                // port, add the handler to the chain
                if (!portNames.isEmpty() && !portNames.contains(nextPort.getLocalPart())) {
                    continue;
                }

                soapRoles.addAll(nextHandler.getSoapRoles());

                // Builds a new HandlerInfo per port, so ports never share one instance.
                HandlerInfo handlerInfo = createHandlerInfo(nextHandler, loader);

                handlerChain.add(handlerInfo);
            }
        }
    }

    private static HandlerInfo createHandlerInfo(Handler handler, ClassLoader loader) throws ClassNotFoundException {

        // Copies the declared SOAP headers into an array in iteration order.
        QName[] headers = new QName[handler.getSoapHeaders().size()];
        int i = 0;

        Iterator iter = handler.getSoapHeaders().iterator();

        while (iter.hasNext()) {
            headers[i] = (QName) iter.next();
            i++;
        }

        Map<String, String> params = new HashMap();
        iter = handler.getInitParams().iterator();

        while (iter.hasNext()) {

            InitParam initParam = (InitParam) iter.next();

            String name = initParam.getParamName();
            String value = initParam.getParamValue();

            // A repeated parameter name keeps the last value.
            params.put(name, value);
        }

        String handlerName = handler.getHandlerName();
        // Put last, so the handler name overrides any init parameter of the same key.
        params.put(HandlerChainImpl.HANDLER_NAME, handlerName);

        // Throws ClassNotFoundException if the handler class is not visible to the given loader,
        // which aborts the whole lookup.
        Class handlerClass = loader.loadClass(handler.getHandlerClass());

        return new HandlerInfo(handlerClass, params, headers);
    }
}
