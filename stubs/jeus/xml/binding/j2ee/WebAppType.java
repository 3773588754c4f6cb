// Stand-in for the host server's binding of web.xml: the parts the module and the web engine stand-in read.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class WebAppType {

    @XmlAttribute
    private java.lang.String version;
    @XmlAttribute(name = "metadata-complete")
    private Boolean metadataComplete;
    private List<Servlet> servlet = new ArrayList<Servlet>();
    @XmlElement(name = "servlet-mapping")
    private List<ServletMapping> servletMapping = new ArrayList<ServletMapping>();
    private List<Listener> listener = new ArrayList<Listener>();
    @XmlElement(name = "service-ref")
    private List<ServiceRefType> serviceRef = new ArrayList<ServiceRefType>();
    @XmlElement(name = "security-constraint")
    private List<SecurityConstraint> securityConstraint = new ArrayList<SecurityConstraint>();

    public java.lang.String getVersion() {
        return version;
    }

    public boolean isSetMetadataComplete() {
        return metadataComplete != null;
    }

    public boolean isMetadataComplete() {
        return metadataComplete != null && metadataComplete.booleanValue();
    }

    public List<Servlet> getServlet() {
        return servlet;
    }

    public List<ServletMapping> getServletMapping() {
        return servletMapping;
    }

    public List<Listener> getListener() {
        return listener;
    }

    public List<ServiceRefType> getServiceRef() {
        return serviceRef;
    }

    public List<SecurityConstraint> getSecurityConstraint() {
        return securityConstraint;
    }

    public static class Servlet {
        @XmlElement(name = "servlet-name")
        public java.lang.String servletName;
        @XmlElement(name = "servlet-class")
        public java.lang.String servletClass;
        @XmlElement(name = "init-param")
        public List<ParamValueType> initParam = new ArrayList<ParamValueType>();
        @XmlElement(name = "load-on-startup")
        public java.lang.String loadOnStartup;
    }

    public static class ServletMapping {
        @XmlElement(name = "servlet-name")
        public java.lang.String servletName;
        @XmlElement(name = "url-pattern")
        public List<java.lang.String> urlPattern = new ArrayList<java.lang.String>();
    }

    public static class Listener {
        @XmlElement(name = "listener-class")
        public java.lang.String listenerClass;
    }

    public static class SecurityConstraint {
        @XmlElement(name = "web-resource-collection")
        public List<ServletMapping> webResourceCollection = new ArrayList<ServletMapping>();
        @XmlElement(name = "user-data-constraint")
        public UserDataConstraint userDataConstraint;
    }

    public static class UserDataConstraint {
        @XmlElement(name = "transport-guarantee")
        public java.lang.String transportGuarantee;
    }
}
