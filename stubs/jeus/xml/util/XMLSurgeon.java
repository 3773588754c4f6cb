// Stand-in for the host server's XML helper that unmarshals descriptors.
package jeus.xml.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class XMLSurgeon {

    public static Object operate(Unmarshaller unmarshaller, InputStream in) throws JAXBException, IOException {
        try {
            Object result = unmarshaller.unmarshal(in);
            return result instanceof JAXBElement ? ((JAXBElement<?>) result).getValue() : result;
        } finally {
            in.close();
        }
    }
}
