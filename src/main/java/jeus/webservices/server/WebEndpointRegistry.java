/*
 * Holds the process-wide map from URL to WebEndpointTie, created lazily through double-checked
 * locking in getRegistry. The volatile field lets later calls skip the lock once the instance
 * exists.
 */
package jeus.webservices.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide table of web endpoint ties by URL, held in a plain HashMap. Reads and writes
 * synchronize on this registry.
 */
public class WebEndpointRegistry {

	private static volatile WebEndpointRegistry registry;

	private Map webEndpointTieByUrlTable = new HashMap();

	private WebEndpointRegistry() {
	}

	public static WebEndpointRegistry getRegistry() {
		if (registry == null) {
			synchronized (WebEndpointRegistry.class) {
				if (registry == null) {
					registry = new WebEndpointRegistry();
				}
			}
		}

		return registry;
	}

	/**
	 * An existing tie for the same URL is replaced.
	 */
	public void register(String url, WebEndpointTie tie) {
		synchronized (this) {
			webEndpointTieByUrlTable.put(url, tie);
		}
	}

	public void unregister(String url) {
		synchronized (this) {
			webEndpointTieByUrlTable.remove(url);
		}
	}

	public synchronized WebEndpointTie getWebEndpointTie(String url) {
		return (WebEndpointTie) webEndpointTieByUrlTable.get(url);
	}

	/**
	 * Holding the lock for the whole scan keeps the table steady during iteration. An empty prefix
	 * returns every tie in a new list.
	 */
	public synchronized List getTiesByUrlPrefix(String prefix) {
		List ties = new ArrayList();

		for (Iterator iter = webEndpointTieByUrlTable.keySet().iterator(); iter.hasNext();) {
			String url = (String) iter.next();

			if (url.startsWith(prefix)) {
				ties.add(webEndpointTieByUrlTable.get(url));
			}
		}

		return ties;
	}
}
