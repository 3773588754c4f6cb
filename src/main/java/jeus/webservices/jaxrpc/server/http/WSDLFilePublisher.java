/*
 * Publishes a packaged WSDL and every file it references by a relative path into a directory on
 * disk, rewriting addresses through a transform template built from the endpoints. publish finds
 * the WSDL in the servlet context, works out the plain and secure base addresses from the publish
 * settings or the local default ports, and places the WSDL under the publish path. It then calls
 * handle for the root file and walks its imports. The base addresses and publishPath are instance
 * state that publish sets and handle reads, so handle depends on publish having run first.
 */
package jeus.webservices.jaxrpc.server.http;

import com.sun.xml.rpc.server.http.JAXRPCServletException;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;
import com.sun.xml.rpc.util.localization.LocalizableMessageFactory;
import com.sun.xml.rpc.util.localization.Localizer;
import com.sun.xml.rpc.wsdl.document.WSDLConstants;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxrpc.server.ServerUtil;
import jeus.xml.binding.jeusDD.FilePublishType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSDLFilePublisher extends WSDLPublisher
{
	private ServletContext servletContext;
	private Localizer localizer;
	private LocalizableMessageFactory messageFactory;
	
	/**
	 * Passed to every transform as the "baseAddress" parameter; it is the configured server URL,
	 * or localhost on the first default port, followed by the context path.
	 */
	private String baseAddress;
	/**
	 * Left unset when no secure URL is configured and only one default port exists; handle then
	 * omits the "secureBaseAddress" parameter.
	 */
	private String secureBaseAddress;
	/**
	 * Only its scheme-specific part is used as the target directory; for "/var/ws" that is the
	 * path itself.
	 */
	private URI publishPath;
	/** The packaged files a publish has written: each is written once, so files importing each other end. */
	private Set<File> publishedFiles = new HashSet<File>();

	public WSDLFilePublisher(ServletContext sc)
	{
		super(sc, null);
		this.servletContext = sc;
		this.localizer = new Localizer();
		this.messageFactory = new LocalizableMessageFactory("com.sun.xml.rpc.resources.jaxrpcservlet");
	}
	
	public void publish(FilePublishType fpt, String wsdlFile, Map<String, RuntimeEndpointInfo> endpoints) throws Exception
	{
		// getResource yields null when nothing exists at that path inside the context, so a wrong
		// name fails here before any file is written.
		URL wsdlURL = servletContext.getResource(wsdlFile);
		if (wsdlURL == null)  throw new FileNotFoundException(wsdlFile + " does not exitst.");
		
		// Index 0 is used for the http address, index 1 for https only when the array holds two
		// entries.
		int[] port = ServerUtil.getDefaultHttpPort();

		String temp = fpt.getServerUrl();
		if (temp != null && !temp.equals(""))
			baseAddress = temp + servletContext.getContextPath();
		else
			baseAddress = "http://localhost:" + port[0] + servletContext.getContextPath();
		logger.finest("WSDLFilePublisher#publish <server-url>=" + baseAddress);
			
		temp = fpt.getSecureServerUrl();
		if (temp != null && !temp.equals(""))
			secureBaseAddress = temp + servletContext.getContextPath();
		else if (port.length == 2)
			secureBaseAddress = "https://localhost:" + port[1] + servletContext.getContextPath();
		logger.finest("WSDLFilePublisher#publish <secure-server-url>=" + secureBaseAddress);
		
		// Backslashes become slashes first, since a backslash is not a legal URI character and
		// would make the constructor throw.
		publishPath = new URI(fpt.getPublishPath().replace('\\', '/'));
		logger.finest("WSDLFilePublisher#publish <publish-path>=" + publishPath.toString());
		
		File packagedWSDL = new File(wsdlURL.getFile());
		String path = packagedWSDL.toURI().toString();
		// Keeps what follows the last "wsdl/", so ".../WEB-INF/wsdl/a/b.wsdl" gives "a/b.wsdl" and
		// the subfolder layout is kept under the publish path.
		String suffix = path.substring(path.lastIndexOf("wsdl/") + 5);
		File publishedWSDL = new File(publishPath.getSchemeSpecificPart(), suffix);
		logger.finest("WSDLFilePublisher#publish publishedWSDL=" + publishedWSDL);
		
		handle(endpoints, packagedWSDL, publishedWSDL);

		// Cleared per publish; the root goes in first so an import that points back at it is
		// skipped.
		publishedFiles.clear();
		publishedFiles.add(packagedWSDL.getCanonicalFile());
		// Imports are resolved against the packaged WSDL's folder and written beside the published
		// copy, so relative locations still match.
		publishImportedFiles(endpoints, packagedWSDL, publishedWSDL.getParent());
	}

	/**
	 * Writes one transformed copy; an existing target is truncated by the output stream, and a
	 * missing one is created with its parent folders.
	 */
	public void handle(Map fixedUrlPatternEndpoints, File packagedFile, File publishedFile) throws IOException
	{		
		if (!publishedFile.exists())
		{
			publishedFile.getParentFile().mkdirs();
			publishedFile.createNewFile();
		}
		
		// Built before the stream opens, so a failure here leaves no open file.
		Templates templates = createTemplatesFor(fixedUrlPatternEndpoints);
		OutputStream outputStream = new FileOutputStream(publishedFile);
		try
		{
			for (Iterator iter = fixedUrlPatternEndpoints.keySet().iterator();
				iter.hasNext();
				)
			{
				// Only logs; each endpoint key is appended to the base address.
				logger.fine(localizer.localize(messageFactory.getMessage("publisher.info.applyingTransformation", baseAddress + iter.next())));
			}

			// Every failure is rethrown as a JAXRPCServletException under a message key, and the
			// finally block closes the stream in each case.
			Source wsdlDocument = new StreamSource(packagedFile);
			Transformer transformer = templates.newTransformer();
			transformer.setParameter("baseAddress", baseAddress);
			if (secureBaseAddress != null)
				transformer.setParameter("secureBaseAddress", secureBaseAddress);
				
			transformer.transform(wsdlDocument, new StreamResult(outputStream));
		} 
		catch (TransformerConfigurationException ex)
		{
			throw new JAXRPCServletException("exception.cannotCreateTransformer");
		} catch (TransformerException ex)
		{
			throw new JAXRPCServletException("exception.transformationFailed", ex.getMessageAndLocation());
		} 
		finally
		{
			outputStream.close();
		}
	}
	
	/**
	 * Parses the source as a DOM and publishes three kinds of references: wsdl:import via
	 * "location", xsd:import and xsd:include via "schemaLocation".
	 */
	private void publishImportedFiles(Map fixedUrlPatternEndpoints, File srcFile, String dstDir) throws Exception
	{
		Document doc = newDocument(srcFile.toURI().toString());
		
		handleImportOrInclude(fixedUrlPatternEndpoints, srcFile.getParent(), dstDir, doc, WSDLConstants.QNAME_IMPORT, "location");
		handleImportOrInclude(fixedUrlPatternEndpoints, srcFile.getParent(), dstDir, doc, SchemaConstants.QNAME_IMPORT, "schemaLocation");
		
		handleImportOrInclude(fixedUrlPatternEndpoints, srcFile.getParent(), dstDir, doc, SchemaConstants.QNAME_INCLUDE, "schemaLocation");
	}
	
	/**
	 * Publishes each referenced file whose location has no URI scheme, meaning a relative path.
	 * Absolute URLs are left as they are. The call recurses, so nested imports are published too;
	 * a file already published is skipped.
	 */
	private void handleImportOrInclude(Map fixedUrlPatternEndpoints, String srcDir, String dstDir, Document doc, QName importQName, String attrName) throws Exception
	{		
		NodeList nodes = doc.getElementsByTagNameNS(importQName.getNamespaceURI(), importQName.getLocalPart());
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element importElement = (Element) nodes.item(i);
			String wsdlLocation = importElement.getAttribute(attrName);

			// A location that cannot be parsed as a URI throws here and ends the publish.
			if ((wsdlLocation != null) && (!wsdlLocation.equals("")) && (new URI(wsdlLocation).getScheme() == null))
			{
				File packagedFile = new File(srcDir, wsdlLocation);
				// Canonical form makes "x/../b.xsd" and "b.xsd" the same entry; add returns false
				// for a file already done, which stops cyclic imports from recursing forever.
				if (!publishedFiles.add(packagedFile.getCanonicalFile()))
					continue;
				// Published at the same relative path under the destination folder, mirroring the
				// packaged tree.
				File publishedFile = new File(dstDir, wsdlLocation);
				handle(fixedUrlPatternEndpoints, packagedFile, publishedFile);
				publishImportedFiles(fixedUrlPatternEndpoints, packagedFile, publishedFile.getParent());
			}
		}
	}
	
	public static final String className = WSDLFilePublisher.class.getName();
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
}
