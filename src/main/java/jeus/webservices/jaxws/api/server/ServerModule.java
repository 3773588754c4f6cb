/*
 * Module handed to the JAX-WS runtime that pairs its bound endpoints with a J2EE management
 * module.
 */
package jeus.webservices.jaxws.api.server;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.server.BoundEndpoint;
import com.sun.xml.ws.api.server.Module;

import java.util.ArrayList;
import java.util.List;

import jeus.management.j2ee.J2EEModule;

public class ServerModule extends Module {

	private final List<BoundEndpoint> endpoints = new ArrayList<BoundEndpoint>();
	private J2EEModule j2eeModule;

	public ServerModule(J2EEModule j2eeModule) {
		this.j2eeModule = j2eeModule;
	}

	@NotNull
	@Override
	public List<BoundEndpoint> getBoundEndpoints() {
		return endpoints;
	}

	public J2EEModule getJ2EEModule() {
		return j2eeModule;
	}
}
