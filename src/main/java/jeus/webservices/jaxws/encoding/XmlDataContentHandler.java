/*
 * Streams XML content for the JavaBeans Activation Framework. init adds mailcap entries so that
 * the default command map uses this handler for text/xml and application/xml. writeTo copies a
 * DataSource or StreamSource to an output stream. Byte input is copied unchanged. Character input
 * from a StreamSource reader is encoded with the charset named in the MIME type, or UTF-8 when
 * none is given.
 */
package jeus.webservices.jaxws.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

import javax.activation.CommandMap;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.xml.transform.stream.StreamSource;

/**
 * The XmlDCH class provides an implementation of the
 * DataContentHandler interface for "text/xml" or "application/xml" content.
 */
public class XmlDataContentHandler extends com.sun.xml.ws.encoding.XmlDataContentHandler {
    /**
     * Set in the finally block whether or not registration succeeds, so a failed attempt is not
     * retried. The command map is changed only when it is a MailcapCommandMap.
     */
    private static boolean isInitialized = false;

    /**
     * Must be public so the DataHandler can instantiate us.
     */
    public XmlDataContentHandler() throws ClassNotFoundException {
    }

    /**
     * Registers this handler for "text/xml" and "application/xml"
     * in the default mailcap command map, once.
     */
    public static void init() {
        if (isInitialized)
            return;

        try {
            CommandMap map = CommandMap.getDefaultCommandMap();
            if (map instanceof MailcapCommandMap) {
                MailcapCommandMap mailMap = (MailcapCommandMap) map;
                // Each entry is the MIME type, then ";;x-java-content-handler=", then this class's
                // fully qualified name, which binds that type to this class as its content
                // handler.
                String hndlrStr = ";;x-java-content-handler=";
                mailMap.addMailcap("text/xml" + hndlrStr + XmlDataContentHandler.class.getName());
                mailMap.addMailcap("application/xml" + hndlrStr + XmlDataContentHandler.class.getName());
            }
        } catch (Throwable t) {
        } finally {
            isInitialized = true;
        }
    }

    /**
     * Invoked for the "text/xml" or "application/xml" content type.
     * The incoming object must be a DataSource or a
     * javax.xml.transform.stream.StreamSource.
     */
    public void writeTo(Object obj, String mimeType, OutputStream os)
            throws IOException {

        String baseType;
        String charset;

        try {
            // Example: "text/xml; charset=iso-8859-1" gives base type "text/xml" and charset
            // "iso-8859-1". A value that fails to parse is compared whole, so it passes the check
            // below only if it is exactly one of the two types.
            ContentType ct = new ContentType(mimeType);
            baseType = ct.getBaseType();
            charset = ct.getParameter("charset");
        } catch (ParseException p) {
            // fall back to the raw mime type
            baseType = mimeType;
            charset = null;
        }
        if (!(baseType.equals("text/xml") ||
                baseType.equals("application/xml"))) {
            throw new IOException("Invalid content type \"" +
                    mimeType + "\" for XmlDCH");
        }
        InputStream is = null;
        Reader rdr = null;

        // Anything that is not a DataSource is cast to StreamSource. A stream source's byte stream
        // takes priority, and its reader is used only when no byte stream is set.
        if (obj instanceof DataSource) {
            is = ((DataSource) obj).getInputStream();
        } else {
            is = ((StreamSource) obj).getInputStream();
            if (is == null)
                rdr = ((StreamSource) obj).getReader();
        }

        // Raw bytes are copied as they are, ignoring the charset parameter. The input is closed in
        // finally even if a write fails, but os is left open for the caller.
        if (is != null) {
            byte data[] = new byte[8192];
            int bytes_read;
            try {
                while ((bytes_read = is.read(data)) > 0)
                    os.write(data, 0, bytes_read);
            } finally {
                is.close();
                is = null;
            }
        } else {
            if (charset == null)
                charset = "utf-8";
            // The MIME charset name, defaulting to utf-8, is mapped to a Java charset name before
            // the writer is built.
            charset = MimeUtility.javaCharset(charset);
            char[] data = new char[4096];
            int chars_read;
            try {
                OutputStreamWriter osw =
                        new OutputStreamWriter(os, charset);
                while ((chars_read = rdr.read(data)) > 0)
                    osw.write(data, 0, chars_read);
                // Flushing pushes the encoded bytes still buffered in the writer into os. The
                // writer itself is not closed, so os stays open.
                osw.flush();
            } finally {
                rdr.close();
                rdr = null;
            }
        }
    }
}
