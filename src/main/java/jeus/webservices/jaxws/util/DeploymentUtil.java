package jeus.webservices.jaxws.util;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.WebServiceException;

import com.sun.xml.ws.api.model.wsdl.WSDLModel;
import com.sun.xml.ws.api.model.wsdl.WSDLPort;
import com.sun.xml.ws.api.model.wsdl.WSDLService;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.wsdl.parser.WSDLParserExtension;
import com.sun.xml.ws.util.xml.XmlUtil;
import com.sun.xml.ws.wsdl.parser.RuntimeWSDLParser;

/**
 * Helpers of endpoint deployment.
 */
public class DeploymentUtil {

    /**
     * @return the binding ID (SOAP version and MTOM) of the port's binding in the WSDL, or null
     *         when the WSDL has no such port
     */
    public static String getBindingIDfromWSDL(URL wsdl, QName serviceName, QName portName, Container container) {
        try {
            WSDLModel model = RuntimeWSDLParser.parse(wsdl, new StreamSource(wsdl.toExternalForm()),
                    XmlUtil.createDefaultCatalogResolver(), true, container, new WSDLParserExtension[0]);
            WSDLService service = model.getService(serviceName);
            WSDLPort port = service == null ? null : service.get(portName);
            return port == null ? null : port.getBinding().getBindingId().toString();
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    /**
     * The portable artifacts of an endpoint (the request and response wrapper beans of its
     * operations) are made by the JAX-WS runtime when the endpoint is created, for the classes
     * the module does not hold; only the class's loading is checked here.
     */
    public static void generatePortableArtifacts(Class<?> implementorClass, ClassLoader classLoader, Container container) {
        try {
            Class.forName(implementorClass.getName(), false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new WebServiceException(e);
        }
    }
}
