/*
 * Acts as a ServletContext for the JAX-RPC endpoints of EJBs under one context path. It keeps
 * three maps: attributes (where the JAX-RPC runtime information is stored under the RI servlet's
 * key), execution wrappers by bean name, and beans by URL pattern. A request's servlet path
 * resolves through the pattern map to a bean, then through the wrapper map to that bean's wrapper.
 * Resources, real paths and the class loader come from the EJB module given to setEJBModule, and
 * are null until it is set. The servlet, filter, listener, session and dispatcher operations throw
 * UnsupportedOperationException.
 */
package jeus.webservices.jaxrpc.server.http.ejb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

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

    /**
     * Used by the log methods: plain messages go out at INFO, and messages with a throwable at
     * WARNING.
     */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(FakeServletContext.class.getName());

    private final String contextPath;
    private final String moduleName;
    private EJBModule ejbModule;
    /**
     * These ConcurrentHashMaps allow concurrent reads and updates but reject null keys and values,
     * which is why setAttribute and addURLPattern test for null first.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Map<String, EJBEndpointExecutionWrapper> wrappers = new ConcurrentHashMap<String, EJBEndpointExecutionWrapper>();
    /**
     * Maps an exact URL pattern to a bean; addURLPattern fills it and removeExecutionWrapper
     * clears a bean's entry.
     */
    private final Map<String, BeanInfo> urlPatterns = new ConcurrentHashMap<String, BeanInfo>();

    public FakeServletContext(String contextPath, String moduleName) {
        // Gives the path a leading slash: "ws" becomes "/ws" and "/ws" stays as it is; a null path
        // throws NullPointerException.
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
        // Stored under the JAX-RPC servlet's runtime-info attribute name, which is the key the
        // servlet delegate side reads it by.
        setAttribute(JAXRPCServlet.JAXRPC_RI_RUNTIME_INFO, info);
    }

    public void addExecutionWrapper(EJBEndpointExecutionWrapper wrapper) {
        // Keyed by bean name, so a second wrapper for the same bean name replaces the first.
        wrappers.put(wrapper.getBeanInfo().getBeanName(), wrapper);
    }

    public EJBEndpointExecutionWrapper removeExecutionWrapper(BeanInfo beanInfo) {
        // Drops one URL-pattern mapping whose bean equals beanInfo, then removes and returns the
        // wrapper, or null if there was none.
        urlPatterns.values().remove(beanInfo);
        return wrappers.remove(beanInfo.getBeanName());
    }

    public EJBEndpointExecutionWrapper getExecutionWrapper(BeanInfo beanInfo) {
        return wrappers.get(beanInfo.getBeanName());
    }

    public Collection<EJBEndpointExecutionWrapper> getEJBEndpointExecutionWrappers() {
        // Returns a copy, so callers may iterate over it while wrappers are added or removed.
        return new ArrayList<EJBEndpointExecutionWrapper>(wrappers.values());
    }

    /** @return the bean of an endpoint of this context by its EJB name, or null */
    public BeanInfo getBeanInfo(String ejbName) {
        // The EJB name must equal the bean name the wrapper was registered under.
        EJBEndpointExecutionWrapper wrapper = wrappers.get(ejbName);
        return wrapper == null ? null : wrapper.getBeanInfo();
    }

    public void addURLPattern(String urlPattern, BeanInfo beanInfo) {
        // A null pattern is ignored because the map cannot hold a null key; a repeated pattern
        // replaces the earlier bean.
        if (urlPattern != null) {
            urlPatterns.put(urlPattern, beanInfo);
        }
    }

    public EJBEndpointExecutionWrapper getEJBEndpointExecutionWrapperByServletPath(String servletPath) {
        // Matching is exact string equality with no wildcard handling, so the pattern "/Hello" is
        // found for the servlet path "/Hello" only; a null path throws NullPointerException.
        BeanInfo beanInfo = urlPatterns.get(servletPath);
        // A pattern whose bean has no wrapper yields null, the same as an unknown path.
        return beanInfo == null ? null : getExecutionWrapper(beanInfo);
    }

    public java.lang.String getContextPath() {
        return contextPath;
    }

    public javax.servlet.ServletContext getContext(java.lang.String a0) {
        throw new UnsupportedOperationException("getContext is not offered to EJB endpoints");
    }

    public int getMajorVersion() {
        // Reports Servlet API 3.1 as both the supported and the effective version.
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

    public java.lang.String getMimeType(java.lang.String a0) {
        // This context has no MIME mappings, so every type is reported as unknown.
        return null;
    }

    public java.util.Set<java.lang.String> getResourcePaths(java.lang.String a0) {
        throw new UnsupportedOperationException("getResourcePaths is not offered to EJB endpoints");
    }

    public java.net.URL getResource(java.lang.String a0) throws java.net.MalformedURLException {
        try {
            // Servlet paths start with "/", while archive entries are named relative to the root,
            // so "/META-INF/wsdl/a.wsdl" is looked up as "META-INF/wsdl/a.wsdl"; the result is
            // null before a module is set.
            return ejbModule == null ? null : ejbModule.getRootArchive().getEntryURL(a0.startsWith("/") ? a0.substring(1) : a0);
        } catch (java.io.IOException e) {
            // getResource may throw only MalformedURLException, so an archive I/O failure is
            // rethrown as that type with the same message.
            throw new java.net.MalformedURLException(e.getMessage());
        }
    }

    public java.io.InputStream getResourceAsStream(java.lang.String a0) {
        try {
            // Returns null for a missing resource, an unset module or any I/O failure;
            // MalformedURLException is an IOException, so it is caught here too.
            java.net.URL url = getResource(a0);
            return url == null ? null : url.openStream();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public javax.servlet.RequestDispatcher getRequestDispatcher(java.lang.String a0) {
        throw new UnsupportedOperationException("getRequestDispatcher is not offered to EJB endpoints");
    }

    public javax.servlet.RequestDispatcher getNamedDispatcher(java.lang.String a0) {
        throw new UnsupportedOperationException("getNamedDispatcher is not offered to EJB endpoints");
    }

    public javax.servlet.Servlet getServlet(java.lang.String a0) throws javax.servlet.ServletException {
        throw new UnsupportedOperationException("getServlet is not offered to EJB endpoints");
    }

    public java.util.Enumeration<javax.servlet.Servlet> getServlets() {
        throw new UnsupportedOperationException("getServlets is not offered to EJB endpoints");
    }

    public java.util.Enumeration<java.lang.String> getServletNames() {
        throw new UnsupportedOperationException("getServletNames is not offered to EJB endpoints");
    }

    public void log(java.lang.String a0) {
        logger.info(a0);
    }

    public void log(java.lang.Exception a0, java.lang.String a1) {
        // This older form logs like log(String, Throwable), at WARNING with the throwable
        // attached.
        logger.log(java.util.logging.Level.WARNING, a1, a0);
    }

    public void log(java.lang.String a0, java.lang.Throwable a1) {
        logger.log(java.util.logging.Level.WARNING, a0, a1);
    }

    public java.lang.String getRealPath(java.lang.String a0) {
        // Resolves the path under the root archive's location, or returns null before a module is
        // set.
        return ejbModule == null ? null : new java.io.File(ejbModule.getRootArchive().getArchiveUri(), a0).getPath();
    }

    public java.lang.String getServerInfo() {
        return "EJB web service endpoints";
    }

    public java.lang.String getInitParameter(java.lang.String a0) {
        // No context init parameters exist: every name yields null and the names enumeration is
        // empty.
        return null;
    }

    public java.util.Enumeration<java.lang.String> getInitParameterNames() {
        return java.util.Collections.emptyEnumeration();
    }

    public boolean setInitParameter(java.lang.String a0, java.lang.String a1) {
        throw new UnsupportedOperationException("setInitParameter is not offered to EJB endpoints");
    }

    public java.lang.Object getAttribute(java.lang.String a0) {
        return attributes.get(a0);
    }

    public java.util.Enumeration<java.lang.String> getAttributeNames() {
        // The enumeration runs over the live key set; ConcurrentHashMap iterators are weakly
        // consistent, so changes made during enumeration do not throw.
        return java.util.Collections.enumeration(attributes.keySet());
    }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {
        // A null value removes the attribute, as the servlet contract asks, and keeps null out of
        // the ConcurrentHashMap, which would reject it.
        if (a1 == null) {
            attributes.remove(a0);
        } else {
            attributes.put(a0, a1);
        }
    }

    public void removeAttribute(java.lang.String a0) {
        attributes.remove(a0);
    }

    public java.lang.String getServletContextName() {
        // The module name also serves as the context's display name.
        return moduleName;
    }

    public javax.servlet.ServletRegistration.Dynamic addServlet(java.lang.String a0, java.lang.String a1) {
        throw new UnsupportedOperationException("addServlet is not offered to EJB endpoints");
    }

    public javax.servlet.ServletRegistration.Dynamic addServlet(java.lang.String a0, javax.servlet.Servlet a1) {
        throw new UnsupportedOperationException("addServlet is not offered to EJB endpoints");
    }

    public javax.servlet.ServletRegistration.Dynamic addServlet(java.lang.String a0, java.lang.Class<? extends javax.servlet.Servlet> a1) {
        throw new UnsupportedOperationException("addServlet is not offered to EJB endpoints");
    }

    public <T extends javax.servlet.Servlet> T createServlet(java.lang.Class<T> a0) throws javax.servlet.ServletException {
        throw new UnsupportedOperationException("createServlet is not offered to EJB endpoints");
    }

    public javax.servlet.ServletRegistration getServletRegistration(java.lang.String a0) {
        throw new UnsupportedOperationException("getServletRegistration is not offered to EJB endpoints");
    }

    public java.util.Map<java.lang.String, ? extends javax.servlet.ServletRegistration> getServletRegistrations() {
        throw new UnsupportedOperationException("getServletRegistrations is not offered to EJB endpoints");
    }

    public javax.servlet.FilterRegistration.Dynamic addFilter(java.lang.String a0, java.lang.String a1) {
        throw new UnsupportedOperationException("addFilter is not offered to EJB endpoints");
    }

    public javax.servlet.FilterRegistration.Dynamic addFilter(java.lang.String a0, javax.servlet.Filter a1) {
        throw new UnsupportedOperationException("addFilter is not offered to EJB endpoints");
    }

    public javax.servlet.FilterRegistration.Dynamic addFilter(java.lang.String a0, java.lang.Class<? extends javax.servlet.Filter> a1) {
        throw new UnsupportedOperationException("addFilter is not offered to EJB endpoints");
    }

    public <T extends javax.servlet.Filter> T createFilter(java.lang.Class<T> a0) throws javax.servlet.ServletException {
        throw new UnsupportedOperationException("createFilter is not offered to EJB endpoints");
    }

    public javax.servlet.FilterRegistration getFilterRegistration(java.lang.String a0) {
        throw new UnsupportedOperationException("getFilterRegistration is not offered to EJB endpoints");
    }

    public java.util.Map<java.lang.String, ? extends javax.servlet.FilterRegistration> getFilterRegistrations() {
        throw new UnsupportedOperationException("getFilterRegistrations is not offered to EJB endpoints");
    }

    public javax.servlet.SessionCookieConfig getSessionCookieConfig() {
        throw new UnsupportedOperationException("getSessionCookieConfig is not offered to EJB endpoints");
    }

    public void setSessionTrackingModes(java.util.Set<javax.servlet.SessionTrackingMode> a0) {
        throw new UnsupportedOperationException("setSessionTrackingModes is not offered to EJB endpoints");
    }

    public java.util.Set<javax.servlet.SessionTrackingMode> getDefaultSessionTrackingModes() {
        throw new UnsupportedOperationException("getDefaultSessionTrackingModes is not offered to EJB endpoints");
    }

    public java.util.Set<javax.servlet.SessionTrackingMode> getEffectiveSessionTrackingModes() {
        throw new UnsupportedOperationException("getEffectiveSessionTrackingModes is not offered to EJB endpoints");
    }

    public void addListener(java.lang.String a0) {
        throw new UnsupportedOperationException("addListener is not offered to EJB endpoints");
    }

    public <T extends java.util.EventListener> void addListener(T a0) {
        throw new UnsupportedOperationException("addListener is not offered to EJB endpoints");
    }

    public void addListener(java.lang.Class<? extends java.util.EventListener> a0) {
        throw new UnsupportedOperationException("addListener is not offered to EJB endpoints");
    }

    public <T extends java.util.EventListener> T createListener(java.lang.Class<T> a0) throws javax.servlet.ServletException {
        throw new UnsupportedOperationException("createListener is not offered to EJB endpoints");
    }

    public javax.servlet.descriptor.JspConfigDescriptor getJspConfigDescriptor() {
        throw new UnsupportedOperationException("getJspConfigDescriptor is not offered to EJB endpoints");
    }

    public java.lang.ClassLoader getClassLoader() {
        // Returns the EJB module's class loader, or null before setEJBModule is called.
        return ejbModule == null ? null : ejbModule.getClassLoader();
    }

    public void declareRoles(java.lang.String... a0) {
        // Security roles cannot be declared through this context; the call always throws.
        throw new UnsupportedOperationException("declareRoles is not offered to EJB endpoints");
    }

    public java.lang.String getVirtualServerName() {
        throw new UnsupportedOperationException("getVirtualServerName is not offered to EJB endpoints");
    }
}
