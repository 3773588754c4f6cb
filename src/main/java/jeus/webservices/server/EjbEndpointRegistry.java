/*
 * Maps endpoint URLs to EJB endpoint ties and their wrappers, and separately maps context paths
 * and alternative URIs to resource router wrappers, all in one lazily created shared instance. The
 * tie and wrapper maps share keys, so register and unregister update both together. Request URIs
 * are matched against these maps directly. When a URI contains the published WSDL directory
 * marker, it is matched by the context path cut from in front of that marker.
 */
package jeus.webservices.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.webservices.server.http.ResourceRouterWrapper;

public class EjbEndpointRegistry {
	/**
	 * volatile so the double-checked lock in getRegistry publishes a fully built instance.
	 */
	private static volatile EjbEndpointRegistry registry;

	private ConcurrentMap<String, EjbEndpointTie> urlEndpointTieMap = new ConcurrentHashMap<String, EjbEndpointTie>();
	private ConcurrentMap<String, EjbEndpointWrapper> urlEndpointWrapperMap = new ConcurrentHashMap<String, EjbEndpointWrapper>();
	/**
	 * Keys come from both registerContext and registerAlternativeUri, so one key holds only the
	 * latest entry of either kind.
	 */
	private ConcurrentMap<String, ResourceRouterWrapper> urlRouterWrapperMap = new ConcurrentHashMap<String, ResourceRouterWrapper>(); 

	private EjbEndpointRegistry() {
	}

	public static EjbEndpointRegistry getRegistry() {
		if (registry == null) {
			synchronized (EjbEndpointRegistry.class) {
				if (registry == null) {
					registry = new EjbEndpointRegistry();
				}
			}
		}

		return registry;
	}

	public void register(String url, EjbEndpointTie tie) {
		urlEndpointTieMap.put(url, tie);
		// A fresh wrapper is built on every call, so re-registering a URL replaces both its tie
		// and its wrapper.
		urlEndpointWrapperMap.put(url, new EjbEndpointWrapper(tie));
	}

	public void unregister(String url) {
		urlEndpointTieMap.remove(url);
		urlEndpointWrapperMap.remove(url);
	}

	public EjbEndpointTie getEjbEndpointTie(String url) {
		return urlEndpointTieMap.get(url);
	}

	public boolean isEjbEndpointResource(String uri) {
		if (urlEndpointTieMap.containsKey(uri)) {
			return true;
		}

		// Only reached when uri is not a registered tie URL. Unlike getResourceRouterWrapper, a
		// found context path is not followed by a second lookup of the full uri.
		String contextPathForPublishedWsdl = getContextPathForPublishedWsdl(uri);
		if (contextPathForPublishedWsdl != null) {
			return urlRouterWrapperMap.containsKey(contextPathForPublishedWsdl);
		} else {
			return urlRouterWrapperMap.containsKey(uri);
		}
	}

	/**
	 * An empty prefix matches every URL, and the result is a new list the caller may change.
	 */
	public List<EjbEndpointTie> getTiesByUrlPrefix(String prefix) {
		List<EjbEndpointTie> ties = new ArrayList<EjbEndpointTie>();

		for (String url : urlEndpointTieMap.keySet()) {
			if (url.startsWith(prefix)) {
				ties.add(urlEndpointTieMap.get(url));
			}
		}

		return ties;
	}

	public EjbEndpointWrapper getEjbEndpointWrapper(String requestURI) {
		return urlEndpointWrapperMap.get(requestURI);
	}

	public ResourceRouterWrapper getResourceRouterWrapper(String requestUri) {
		String contextPathForPublishedWsdl = getContextPathForPublishedWsdl(requestUri);

		ResourceRouterWrapper resourceRouterWrapper = null;
		if (contextPathForPublishedWsdl != null) {
			resourceRouterWrapper = urlRouterWrapperMap.get(contextPathForPublishedWsdl);
		}
		// Falls back to the full URI both when no marker is present and when the cut context path
		// has no entry.
		if (resourceRouterWrapper == null) {
			resourceRouterWrapper = urlRouterWrapperMap.get(requestUri);
		}

		return resourceRouterWrapper;
	}

	private String getContextPathForPublishedWsdl(String requestUri) {
		int publishedWsdlDirIndex = requestUri
				.indexOf("_published_wsdl_dir_");

		// Index 0 is rejected as well as -1. Example: "/ctx/_published_wsdl_dir_/a.wsdl" has the
		// marker at 5, so substring(0, 4) gives "/ctx", which the check below turns into "ctx".
		if (publishedWsdlDirIndex > 0) {
			String contextPath = requestUri.substring(0,
					publishedWsdlDirIndex - 1);
			if (contextPath.startsWith("/")) {
				contextPath = contextPath.substring(1);
			}
			return contextPath;
		}

		return null;
	}

	public void registerContext(String context, String archiveUri) {
		urlRouterWrapperMap.put(context, new ResourceRouterWrapper(archiveUri));
	}

	public void unregisterContext(String context) {
		urlRouterWrapperMap.remove(context);
	}

	public void registerAlternativeUri(String uri, String archiveUri,
			String relativeWsdlDir) {
		urlRouterWrapperMap.put(uri, new ResourceRouterWrapper(archiveUri,
				relativeWsdlDir));
	}

	public void unregisterAlternativeUri(String uri) {
		urlRouterWrapperMap.remove(uri);
	}
	
	public void unregisterAlternativeUriByPrefix(String prefix) {
		List urls = new ArrayList();
		// Keys are gathered first and removed afterwards. This also drops context entries from
		// registerContext whose key starts with the prefix.
		for(Iterator urlIter = urlRouterWrapperMap.keySet().iterator(); urlIter.hasNext();) {
			String urlkey = (String) urlIter.next();
			if(urlkey.startsWith(prefix))
				urls.add(urlkey);
		}
		for(int i = 0; i < urls.size(); i++) {
			unregisterAlternativeUri((String) urls.get(i));
		}
	}

}
