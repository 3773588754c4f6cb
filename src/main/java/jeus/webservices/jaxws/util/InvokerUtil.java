package jeus.webservices.jaxws.util;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.ws.WebServiceException;

/**
 * Helpers of the endpoint invokers.
 */
public class InvokerUtil {

    /** Reads a SAX source into a DOM source, which a provider can read more than once. */
    public static DOMSource transformsSAXSourceToDOMSource(SAXSource source) {
        try {
            DOMResult result = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(source, result);
            return new DOMSource(result.getNode());
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }
}
