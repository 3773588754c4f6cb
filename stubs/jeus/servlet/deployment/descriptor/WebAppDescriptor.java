// Stand-in for the host web engine's descriptor of a web module, built from its web.xml.
package jeus.servlet.deployment.descriptor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.WebAppType;

public class WebAppDescriptor {

    private final WebAppType webApp;
    private final Hashtable<String, ServletDescriptor> servletDescriptors = new Hashtable<String, ServletDescriptor>();
    private final Hashtable<String, Vector<String>> servletMappings = new Hashtable<String, Vector<String>>();
    private final List<ListenerDescriptor> listenerDescriptors = new ArrayList<ListenerDescriptor>();

    /** @param webApp the module's web.xml, or null when it has none */
    public WebAppDescriptor(WebAppType webApp) {
        this.webApp = webApp;
        if (webApp == null) {
            return;
        }
        for (WebAppType.Servlet servlet : webApp.getServlet()) {
            ServletDescriptor descriptor = new ServletDescriptor(servlet.servletName.trim());
            descriptor.setServletClass(servlet.servletClass == null ? null : servlet.servletClass.trim());
            for (ParamValueType param : servlet.initParam) {
                descriptor.addInitParam(param.getParamName().getValue(), param.getParamValue().getValue(), null);
            }
            if (servlet.loadOnStartup != null) {
                descriptor.setLoadOnStartUp(servlet.loadOnStartup);
            }
            addServletDescriptor(descriptor.getServletName(), descriptor);
        }
        for (WebAppType.ServletMapping mapping : webApp.getServletMapping()) {
            for (String pattern : mapping.urlPattern) {
                addServletMapping(mapping.servletName.trim(), pattern.trim());
            }
        }
        for (WebAppType.Listener listener : webApp.getListener()) {
            ListenerDescriptor descriptor = new ListenerDescriptor();
            descriptor.setListenerClass(listener.listenerClass.trim());
            addListenerDescriptor(descriptor);
        }
    }

    public boolean isWebApp_2_3() {
        return webApp != null && "2.3".equals(webApp.getVersion());
    }

    public boolean isWebApp_2_4() {
        return webApp != null && "2.4".equals(webApp.getVersion());
    }

    public WebAppType getWebApp() {
        return webApp;
    }

    public Hashtable<String, ServletDescriptor> getServletDescriptors() {
        return servletDescriptors;
    }

    public ServletDescriptor getServletDescriptor(String servletName) {
        return servletDescriptors.get(servletName);
    }

    public void addServletDescriptor(String servletName, ServletDescriptor descriptor) {
        servletDescriptors.put(servletName, descriptor);
    }

    public Hashtable<String, Vector<String>> getServletMappings() {
        return servletMappings;
    }

    public void addServletMapping(String servletName, String urlPattern) {
        Vector<String> patterns = servletMappings.get(servletName);
        if (patterns == null) {
            patterns = new Vector<String>();
            servletMappings.put(servletName, patterns);
        }
        patterns.add(urlPattern);
    }

    public List<ListenerDescriptor> getListenerDescriptors() {
        return listenerDescriptors;
    }

    public void addListenerDescriptor(ListenerDescriptor descriptor) {
        listenerDescriptors.add(descriptor);
    }
}
