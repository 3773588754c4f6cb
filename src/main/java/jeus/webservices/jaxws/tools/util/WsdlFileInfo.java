/*
 * Resolves, in one of two constructors, the single URL from which the WSDL is read. A file
 * constructor accepts a WSDL file or a folder, and in a folder it picks the most recently modified
 * .wsdl file that contains a wsdl:service. A string constructor accepts any URL. Both report
 * failures as WsToolsException. The static parse method is the namespace-aware reader that both
 * this class and the generators use.
 */
package jeus.webservices.jaxws.tools.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Locates the WSDL the descriptor generators read: a WSDL file, the service WSDL most recently
 * written into a folder (the one wsgen has just generated), or a WSDL URL.
 */
public class WsdlFileInfo {

    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    private final URL wsdlLocation;

    public WsdlFileInfo(File file) throws WsToolsException {
        // A directory with no suitable WSDL yields null, which the next check rejects.
        File wsdl = file.isDirectory() ? findServiceWsdl(file) : file;
        if (wsdl == null || !wsdl.isFile()) {
            throw new WsToolsException("[ERROR] Cannot find a WSDL file in '" + file + "'.");
        }
        try {
            wsdlLocation = wsdl.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new WsToolsException("[ERROR] " + e.getMessage());
        }
    }

    public WsdlFileInfo(String url) throws WsToolsException {
        try {
            wsdlLocation = new URL(url);
        } catch (MalformedURLException e) {
            throw new WsToolsException("[ERROR] Invalid WSDL location '" + url + "'.");
        }
    }

    public URL getWsdlLocation() {
        return wsdlLocation;
    }

    /** Whether the WSDL was read from files that may be deleted afterwards. */
    public boolean isLocalFile() {
        // Only file: URLs count; http and other schemes are never deleted.
        return "file".equals(wsdlLocation.getProtocol());
    }

    private static File findServiceWsdl(File dir) {
        File newest = null;
        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be listed, which leaves newest null.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".wsdl") && holdsService(files[i])
                    && (newest == null || files[i].lastModified() > newest.lastModified())) {
                newest = files[i];
            }
        }
        return newest;
    }

    private static boolean holdsService(File file) {
        try {
            Document doc = parse(file.toURI().toURL());
            return doc.getElementsByTagNameNS(WSDL_NS, "service").getLength() > 0;
        } catch (Exception e) {
            // A file that cannot be parsed is treated as holding no service.
            return false;
        }
    }

    public static Document parse(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getElementsByTagNameNS, getNamespaceURI and
        // getLocalName to match WSDL elements.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(url.toString());
    }
}
