/*
 * Checks that XmlDataContentHandler.init registers the handler for application/xml in the default
 * activation command map. It also checks that a DataHandler holding a StreamSource writes it out
 * as XML in the charset named by its content type.
 */
package jeus.webservices.jaxws.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class XmlDataContentHandlerTest {

    @Test
    void dataHandlersWriteSourcesAsXml() throws Exception {
        XmlDataContentHandler.init();

        assertTrue(CommandMap.getDefaultCommandMap().createDataContentHandler("application/xml") instanceof XmlDataContentHandler);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataHandler(new StreamSource(new StringReader("<quote>\u00e9</quote>")), "text/xml; charset=iso-8859-1").writeTo(out);
        // Decoding with ISO-8859-1 only gives back the é if it was written as one Latin-1 byte
        // rather than in UTF-8.
        assertEquals("<quote>\u00e9</quote>", out.toString("ISO-8859-1"));
    }
}
