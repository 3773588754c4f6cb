/*
 * Returns the HTTP ports to publish: {8088} by default, or the ports WsdlPublisher reports when a
 * container name is set and that lookup succeeds.
 */
package jeus.webservices.jaxrpc.server;

import java.io.IOException;

import jeus.util.properties.JeusManagerPropertyValues;
import jeus.webservices.deploy.service.WsdlPublisher;

public class ServerUtil {
	private ServerUtil() {
	}

	public static int[] getDefaultHttpPort() {
		int[] ports = { 8088 };
		if (JeusManagerPropertyValues.containerName != null) {
			try {
				ports = WsdlPublisher.getHttpPort();
			} catch (IOException e) {
			}
		} 
		return ports;
	}
}
