/*
 * Implements ServletContext over an EJB module so that JAX-RPC endpoint beans can be served under
 * one context path. An endpoint is registered in two steps: addExecutionWrapper keys its wrapper
 * by bean name, and addURLPattern maps a servlet path to its bean.
 * getEJBEndpointExecutionWrapperByServletPath resolves a request path through both maps. Resource,
 * real-path and class-loader calls go to the module given to setEJBModule and return null until it
 * is set. Registration, dispatching, session and listener methods throw
 * UnsupportedOperationException, and all three maps are concurrent.
 */
package jeus.webservices.jaxrpc.server.http.ejb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

import com.sun.xml.rpc.server.http.JAXRPCRuntimeInfo;
import com.sun.xml.rpc.server.http.JAXRPCServlet;

import jeus.ejb.metadata.BeanInfo;
import jeus.management.j2ee.EJBModule;
import jeus.util.logging.JeusLogger;

/**
 * The servlet context of the JAX-RPC endpoints of an EJB module under one context path: it holds
 * the module, the endpoints' runtime information (where the JAX-RPC servlet delegate reads it),
 * the execution wrapper of each endpoint bean and the URL pattern of each. Its resources are the
 * module's; what only web modules have is not offered.
 */
public class FakeServletContext implements ServletContext {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(FakeServletContext.class.getName());

    private final String contextPath;
    private final String moduleName;
    private EJBModule ejbModule;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setAttribute turns a null value
     * into a removal.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    /**
     * Keyed by bean name; a second wrapper for the same bean replaces the first.
     */
    private final Map<String, EJBEndpointExecutionWrapper> wrappers = new ConcurrentHashMap<String, EJBEndpointExecutionWrapper>();
    /**
     * Maps exact servlet paths to beans; several paths may point to one bean.
     */
    private final Map<String, BeanInfo> urlPatterns = new ConcurrentHashMap<String, BeanInfo>();

    public FakeServletContext(String contextPath, String moduleName) {
        // Adds a leading slash when missing, e.g. "hello" becomes "/hello"; a null path throws
        // NullPointerException.
        this.contextPath = contextPath.startsWith("/") ? contextPath : "/" + contextPath;
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public EJBModule getEJBModule() {
        return ejbModule;
    }

    public void setEJBModule(EJBModule ejbModule) {
        this.ejbModule = ejbModule;
    }

    public void setJAXRPCRuntimeInfo(JAXRPCRuntimeInfo info) {
        // Stores the runtime info under the attribute key of JAXRPCServlet, from where
        // getAttribute returns it.
        setAttribute(JAXRPCServlet.JAXRPC_RI_RUNTIME_INFO, info);
    }

    public void addExecutionWrapper(EJBEndpointExecutionWrapper wrapper) {
        // getExecutionWrapper, getBeanInfo and removeExecutionWrapper look the wrapper up under
        // this same bean name.
        wrappers.put(wrapper.getBeanInfo().getBeanName(), wrapper);
    }

    public EJBEndpointExecutionWrapper removeExecutionWrapper(BeanInfo beanInfo) {
        // Drops every URL pattern of the bean through the values view before removing the wrapper,
        // so no path still resolves to it; BeanInfo equality decides which entries go.
        urlPatterns.values().remove(beanInfo);
        return wrappers.remove(beanInfo.getBeanName());
    }

    public EJBEndpointExecutionWrapper getExecutionWrapper(BeanInfo beanInfo) {
        return wrappers.get(beanInfo.getBeanName());
    }

    public Collection<EJBEndpointExecutionWrapper> getEJBEndpointExecutionWrappers() {
        // Returns a copy, so later registrations do not change the list a caller holds.
        return new ArrayList<EJBEndpointExecutionWrapper>(wrappers.values());
    }

    /** @return the bean of an endpoint of this context by its EJB name, or null */
    public BeanInfo getBeanInfo(String ejbName) {
        EJBEndpointExecutionWrapper wrapper = wrappers.get(ejbName);
        return wrapper == null ? null : wrapper.getBeanInfo();
    }

    public void addURLPattern(String urlPattern, BeanInfo beanInfo) {
        if (urlPattern != null) {
            // A null pattern is ignored because the map cannot hold null keys; a repeated pattern
            // is rebound to the new bean.
            urlPatterns.put(urlPattern, beanInfo);
        }
    }

    public EJBEndpointExecutionWrapper getEJBEndpointExecutionWrapperByServletPath(String servletPath) {
        // Matches the exact string only, e.g. "/Hello" resolves only if "/Hello" was registered; a
        // missing pattern or wrapper gives null, and a null path makes the concurrent map throw
        // NullPointerException.
        BeanInfo beanInfo = urlPatterns.get(servletPath);
        return beanInfo == null ? null : getExecutionWrapper(beanInfo);
    }

    public String getContextPath() {
        return contextPath;
    }

    public ServletContext getContext(String uripath) {
        throw new UnsupportedOperationException("getContext is not offered to EJB endpoints");
    }

    public int getMajorVersion() {
        // Reports Servlet 3.1 for both the declared and the effective version.
        return 3;
    }

    public int getMinorVersion() {
        return 1;
    }

    public int getEffectiveMajorVersion() {
        return 3;
    }

    public int getEffectiveMinorVersion() {
        return 1;
    }

    public String getMimeType(String file) {
        return null;
    }

    public Set<String> getResourcePaths(String path) {
        throw new UnsupportedOperationException("getResourcePaths is not offered to EJB endpoints");
    }

    public URL getResource(String path) throws MalformedURLException {
        try {
            // Strips one leading slash because archive entries are relative, e.g.
            // "/META-INF/a.wsdl" is looked up as "META-INF/a.wsdl"; an IOException comes back as
            // MalformedURLException, the only checked exception this method declares.
            return ejbModule == null ? null : ejbModule.getRootArchive().getEntryURL(path.startsWith("/") ? path.substring(1) : path);
        } catch (IOException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }

    public InputStream getResourceAsStream(String path) {
        try {
            URL url = getResource(path);
            // Any IOException while resolving or opening gives null, so an unreadable resource
            // looks like a missing one.
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        throw new UnsupportedOperationException("getRequestDispatcher is not offered to EJB endpoints");
    }

    public RequestDispatcher getNamedDispatcher(String name) {
        throw new UnsupportedOperationException("getNamedDispatcher is not offered to EJB endpoints");
    }

    public Servlet getServlet(String name) throws ServletException {
        throw new UnsupportedOperationException("getServlet is not offered to EJB endpoints");
    }

    public Enumeration<Servlet> getServlets() {
        throw new UnsupportedOperationException("getServlets is not offered to EJB endpoints");
    }

    public Enumeration<String> getServletNames() {
        throw new UnsupportedOperationException("getServletNames is not offered to EJB endpoints");
    }

    public void log(String message) {
        // Plain messages go to INFO and messages with an exception or throwable to WARNING.
        logger.info(message);
    }

    public void log(Exception exception, String message) {
        logger.log(Level.WARNING, message, exception);
    }

    public void log(String message, Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }

    public String getRealPath(String path) {
        // Resolves the path as a child of the archive root directory, without stripping a leading
        // slash first.
        return ejbModule == null ? null : new File(ejbModule.getRootArchive().getArchiveUri(), path).getPath();
    }

    public String getServerInfo() {
        return "EJB web service endpoints";
    }

    public String getInitParameter(String name) {
        // There are no context init parameters: every name reads null and the names enumeration is
        // empty.
        return null;
    }

    public Enumeration<String> getInitParameterNames() {
        return Collections.emptyEnumeration();
    }

    public boolean setInitParameter(String name, String value) {
        throw new UnsupportedOperationException("setInitParameter is not offered to EJB endpoints");
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }

    public void setAttribute(String name, Object object) {
        // A null value removes the attribute instead of storing it.
        if (object == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, object);
        }
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public String getServletContextName() {
        // The module name also serves as the servlet context name.
        return moduleName;
    }

    /**
     * Dynamic servlet registration throws like the other web-only features; endpoints are wired
     * through addExecutionWrapper and addURLPattern instead.
     */
    public ServletRegistration.Dynamic addServlet(String servletName, String className) {
        throw new UnsupportedOperationException("addServlet is not offered to EJB endpoints");
    }

    public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
        throw new UnsupportedOperationException("addServlet is not offered to EJB endpoints");
    }

    public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) {
        throw new UnsupportedOperationException("addServlet is not offered to EJB endpoints");
    }

    public <T extends Servlet> T createServlet(Class<T> clazz) throws ServletException {
        throw new UnsupportedOperationException("createServlet is not offered to EJB endpoints");
    }

    public ServletRegistration getServletRegistration(String servletName) {
        throw new UnsupportedOperationException("getServletRegistration is not offered to EJB endpoints");
    }

    public Map<String, ? extends ServletRegistration> getServletRegistrations() {
        throw new UnsupportedOperationException("getServletRegistrations is not offered to EJB endpoints");
    }

    public FilterRegistration.Dynamic addFilter(String filterName, String className) {
        throw new UnsupportedOperationException("addFilter is not offered to EJB endpoints");
    }

    public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
        throw new UnsupportedOperationException("addFilter is not offered to EJB endpoints");
    }

    public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) {
        throw new UnsupportedOperationException("addFilter is not offered to EJB endpoints");
    }

    public <T extends Filter> T createFilter(Class<T> clazz) throws ServletException {
        throw new UnsupportedOperationException("createFilter is not offered to EJB endpoints");
    }

    public FilterRegistration getFilterRegistration(String filterName) {
        throw new UnsupportedOperationException("getFilterRegistration is not offered to EJB endpoints");
    }

    public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
        throw new UnsupportedOperationException("getFilterRegistrations is not offered to EJB endpoints");
    }

    public SessionCookieConfig getSessionCookieConfig() {
        throw new UnsupportedOperationException("getSessionCookieConfig is not offered to EJB endpoints");
    }

    public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
        throw new UnsupportedOperationException("setSessionTrackingModes is not offered to EJB endpoints");
    }

    public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
        throw new UnsupportedOperationException("getDefaultSessionTrackingModes is not offered to EJB endpoints");
    }

    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
        throw new UnsupportedOperationException("getEffectiveSessionTrackingModes is not offered to EJB endpoints");
    }

    public void addListener(String className) {
        throw new UnsupportedOperationException("addListener is not offered to EJB endpoints");
    }

    public <T extends EventListener> void addListener(T listener) {
        throw new UnsupportedOperationException("addListener is not offered to EJB endpoints");
    }

    public void addListener(Class<? extends EventListener> listenerClass) {
        throw new UnsupportedOperationException("addListener is not offered to EJB endpoints");
    }

    public <T extends EventListener> T createListener(Class<T> clazz) throws ServletException {
        throw new UnsupportedOperationException("createListener is not offered to EJB endpoints");
    }

    public JspConfigDescriptor getJspConfigDescriptor() {
        throw new UnsupportedOperationException("getJspConfigDescriptor is not offered to EJB endpoints");
    }

    public ClassLoader getClassLoader() {
        // The module's class loader, or null before setEJBModule has been called.
        return ejbModule == null ? null : ejbModule.getClassLoader();
    }

    public void declareRoles(String... roleNames) {
        throw new UnsupportedOperationException("declareRoles is not offered to EJB endpoints");
    }

    public String getVirtualServerName() {
        // Unsupported as well, since no virtual server is tied to this context.
        throw new UnsupportedOperationException("getVirtualServerName is not offered to EJB endpoints");
    }
}
