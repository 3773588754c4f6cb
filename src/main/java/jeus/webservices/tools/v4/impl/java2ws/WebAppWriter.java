/*
 * Writes a Servlet 2.4 web.xml to the given path. It declares one servlet, then adds one
 * servlet-mapping per Service that routes that service's URI to the same servlet, and ends with a
 * session timeout.
 */
package jeus.webservices.tools.v4.impl.java2ws;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class WebAppWriter {
	
	private static String JEUS_WS_SERVLET_NAME = "JEUSWSServlet";
	/**
	 * Written verbatim into session-timeout, which the servlet specification reads as minutes.
	 */
	private static String SESSION_TIMEOUT = "54";
	
	public static void createWebAppDescriptor(String fileName, List services) 
	throws Exception {
		File file = new File(fileName);
		// FileWriter creates the file or overwrites an existing one at this path.
		PrintWriter pWriter = new PrintWriter(new FileWriter(file));
		
		pWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pWriter.println("<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"" +
				" version=\"2.4\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""+
				" xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee"+
				" http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\">");
		pWriter.println("    <servlet>");
		pWriter.println("        <servlet-name>" + JEUS_WS_SERVLET_NAME + "</servlet-name>");
		pWriter.println("        <servlet-class>jeus.webservices.ext.transport.http.JEUSWSServlet</servlet-class>");
		pWriter.println("        <load-on-startup>1</load-on-startup>");
		pWriter.println("    </servlet>");		
		
		// Every element must be a Service or the cast throws ClassCastException; an empty list
		// still yields a valid descriptor with no mappings.
		for (int i = 0; i < services.size(); i++) {
			Service service = (Service) services.get(i);
			pWriter.println("    <servlet-mapping>");
			pWriter.println("\t     <servlet-name>" + JEUS_WS_SERVLET_NAME + "</servlet-name>");
			// The URI is inserted without XML escaping, and a null URI prints as the text "null".
			pWriter.println("\t     <url-pattern>" + service.getServiceURI() + "</url-pattern>");
			pWriter.println("    </servlet-mapping>");			
		}
		
		pWriter.println("    <session-config>");
		pWriter.println("        <session-timeout>" + SESSION_TIMEOUT + "</session-timeout>");
		pWriter.println("    </session-config>");			
		pWriter.println("</web-app>");
		
		// Closing flushes the buffered output; without it the file may be left truncated.
		pWriter.close();		
	}
}
