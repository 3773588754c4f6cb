package jeus.webservices.ws4ee12;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.handler.HandlerResolver;

import jeus.webservices.ws4ee12.descriptor.ServiceRefDescUtil;
import jeus.webservices.ws4ee12.descriptor.ServiceRefPair;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.XsdQNameType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 *
 * <tt>JaxWsServiceReferenceFactory</tt> provides a way to instantiate {@link javax.xml.ws.Service} related objects.
 *
 * <br> This factory may be used to creates two kind of referred objects,
 * <ul>
 *    <li>an instance of a class that extends {@link javax.xml.ws.Service} class</li>
 *    <li>an instance of an interface for which a {@link javax.xml.ws.Service} object's <code>getPort()</code>
 *    returns</li>
 * </ul>
 *
 */
public class JaxWsServiceReferenceFactory implements ObjectFactory {
    /**
     * This method creates a java instance based on the supplied reference information.
     *
     * <br/>
     * If the obj parameter obtained through <code>lookup</code> from
     * {@link javax.naming.Context} is an instance of {@link Reference},
     * this method tries to create the objects using {@link Reference}.
     *
     * <br/> The values of {@link Reference} used to create an object are as below.
     * <ul>
     * <li><code>type</code> : type of the object will be created.</li>
     * <li><code>declaringClass</code> : type of the class that annotates with a service reference type annotation.</li>
     * <li><code>serviceExtDd</code> : service extensions for current service reference </li>
     * <li><code>serviceStdDd</code> : service descriptor information for service references in the client application</li>
     * <li><code>handlerResolver</code> : HandlerResolver instance created for this service</li>
     * <li><code>wsdlLocation</code> : wsdl location of the service</li>
     * <li><code>archiveUri</code> : module path used to resolve a relative wsdl location</li>
     * </ul>
     *
     * @param obj  to create an object.
     * @param name name of this object relative to <code>context</code>
     * @param context  context relative to which the name parameter is specified.
     * @param environment environment used at creation time.
     * @return Service instance, a port, or null if obj is not a {@link Reference}.
     * @throws Exception Cannot instantiate the instance.
     */
    public Object getObjectInstance(Object obj, Name name, Context context, Hashtable<?, ?> environment) throws Exception {
        // Only a Reference is handled; any other object yields null.
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            
            String type = (String) ref.get("type").getContent();
            String declaringType = (String) ref.get("declaringClass").getContent();

            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            
            // With both type and declaringClass present, type decides whether a Service subclass
            // or a port is returned. Otherwise the reference's class name alone names the Service
            // class, and no declaring class is passed.
            if (type != null && declaringType != null) {
                // The type of the class in the object to create.
                Class<?> typeClass = loader.loadClass(type);
                Class<?> declaringClass = loader.loadClass(declaringType);

                if (Service.class.isAssignableFrom(typeClass)) {
                    return createServiceInstance(ref, typeClass, declaringClass) ;
                } else {
                    // For a port, the reference's class name names the Service class, and the port
                    // is then fetched from it by the requested interface.
                    Class<?> generatedServiceInterfaceClass = loader.loadClass(ref.getClassName()); // Factory.
                    
                    // Create service factory instance.
                    Service serviceInstance = createServiceInstance(ref, generatedServiceInterfaceClass, declaringClass);
                    //noinspection unchecked
                    return serviceInstance.getPort(typeClass);
                }
            } else {
                Class<?> generatedServiceInterfaceClass = loader.loadClass(ref.getClassName()); // Factory.
                return createServiceInstance(ref, generatedServiceInterfaceClass, null);
            }
        }
        return null;
    }

    /**
     * Creates a Service instance.
     *
     * @param ref ObjectFactory-based reference.
     * @param serviceInterface service class to instantiate.
     * @param declaringClass injection target class.
     * @return Service instance.
     * @throws Exception Cannot instantiate the service.
     */
    private Service createServiceInstance(Reference ref, Class<?> serviceInterface, Class<?> declaringClass) throws Exception {
        ServiceClientType serviceExtDd = (ServiceClientType) ref.get("serviceExtDd").getContent();
        WebServiceClient clientAnnotation = serviceInterface.getAnnotation(WebServiceClient.class);
        String wsdlLocation = (String) ref.get("wsdlLocation").getContent();
        // The WSDL location is taken in this order: the wsdl-override from the extension
        // descriptor, then the reference's wsdlLocation, then the annotation's wsdlLocation. An
        // empty override also falls through to the annotation.
        String wsdlOverride = serviceExtDd != null ? serviceExtDd.getWsdlOverride() : null;

        // The XML values are precedence than annotation values.
        if (wsdlOverride != null) {
            wsdlLocation = wsdlOverride;
        }

        if ((wsdlLocation == null || wsdlLocation.trim().equals("")) && clientAnnotation != null) {
            wsdlLocation = clientAnnotation.wsdlLocation();
        }

        // Without any WSDL location the service is created without a WSDL.
        URL wsdlUrl = null;
        if (wsdlLocation != null) try {
            // A value that parses as a URL is used as is. Otherwise it is treated as a file path.
            wsdlUrl = new URL(wsdlLocation);
        } catch (MalformedURLException e) { // If wsdlLocation is file path.

            // First check wsdlLocation.
            File file = new File(wsdlLocation);
            // A path that is not an existing regular file is resolved under archiveUri. For
            // example, "META-INF/wsdl/a.wsdl" with archive "/apps/m" becomes
            // "/apps/m/META-INF/wsdl/a.wsdl" on a "/" separator system. If toURL fails, wsdlUrl
            // stays null.
            if (!file.exists() || !file.isFile())
                file = new File((String) ref.get("archiveUri").getContent() + File.separator + wsdlLocation);

            // Create URL.
            try {
                wsdlUrl = file.toURL();
            } catch (MalformedURLException ex) {
                // Nothing to do. Do nothing.
            }
        }

        ServiceRefType serviceStdDd = (ServiceRefType) ref.get("serviceStdDd").getContent();

        // The service QName is taken in this order: the extension descriptor, then the standard
        // descriptor's service-qname, then the annotation's targetNamespace and name, then the
        // first service in the WSDL when there is no annotation.
        QName serviceQName = serviceExtDd != null ? serviceExtDd.getServiceQname() : null;

        if (serviceQName == null) {
            if( serviceStdDd != null ) {
                XsdQNameType stdDdServiceQname = serviceStdDd.getServiceQname();
                if( stdDdServiceQname != null ) {
                    serviceQName = stdDdServiceQname.getValue();
                }
            }

            if( serviceQName == null ) {
                //the generated code has no @WebServiceClient annotation
                if (clientAnnotation == null) {
                    try {
                        // The WSDL is read from the resolved wsdlUrl. The first key of the services
                        // map is taken, so the pick depends on the map's iteration order. A
                        // WSDLException leaves the QName null.
                        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
                        Definition definition = reader.readWSDL(wsdlUrl.toExternalForm());
                        serviceQName = (QName) definition.getServices().keySet().iterator().next();

                    } catch (WSDLException e) {
                        //Nothing to do
                    }
                    
                } else {
                    serviceQName = new QName(clientAnnotation.targetNamespace(), clientAnnotation.name());
                }
            }
        }

        // Prepare service ref descriptor.
        ServiceRefDescUtil descUtil = new ServiceRefDescUtil();
        // preServiceCreate and postServiceCreate must enclose the Service construction below, so
        // the descriptor pair is set only while the service is built.
        descUtil.preServiceCreate(new ServiceRefPair(serviceStdDd, serviceExtDd));

        Service service;
        // A plain javax.xml.ws.Service goes through Service.create. A subclass needs a public
        // (URL, QName) constructor, or getConstructor throws NoSuchMethodException.
        if( serviceInterface.getName().equals("javax.xml.ws.Service") ) {
            service = Service.create(wsdlUrl,serviceQName);
        } else {
            Class[] parameterTypes = {URL.class, QName.class};
            //noinspection unchecked
            Constructor<?> constructor = serviceInterface.getConstructor(parameterTypes);
            // An empty URL string selects the no-arg constructor, and the resolved QName is not
            // passed.
            if (wsdlUrl.toString().equals("")) {
                service = (Service) serviceInterface.newInstance();
            } else {
                service = (Service) constructor.newInstance(wsdlUrl, serviceQName );
            }
        }

        // Clear service ref descriptor.
        descUtil.postServiceCreate();

        // A handler resolver from the reference is set after construction, replacing whatever
        // resolver the service had.
        HandlerResolver handlerResolver = (HandlerResolver) ref.get("handlerResolver").getContent();
        if (handlerResolver != null) {
            service.setHandlerResolver(handlerResolver);
        }

        return service;
    }
}
