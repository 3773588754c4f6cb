/*
 * Produces HTTP transports for JAX-RPC clients, deciding on each create() call whether to hand
 * them System.out as their stream.
 */
package jeus.webservices.jaxrpc.client.http;

import com.sun.xml.rpc.client.ClientTransport;
import com.sun.xml.rpc.client.ClientTransportFactory;

import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

public class HttpClientTransportFactory implements ClientTransportFactory {
	public static final String className = HttpClientTransportFactory.class.getName();
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

	public ClientTransport create() {
		// System.out is passed only while this class's logger is at FINEST; otherwise the
		// transport gets a null stream.
		if (logger.isLoggable(Level.FINEST)) {
			return new HttpClientTransport(System.out);
		} else {
			return new HttpClientTransport();
		}
	}
}
