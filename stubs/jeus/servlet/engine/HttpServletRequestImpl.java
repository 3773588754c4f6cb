// Stand-in for the host web engine's request, whose context and servlet paths the engine (or an
// endpoint wrapper) sets; the servlet path starts as null.
package jeus.servlet.engine;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HttpServletRequestImpl extends HttpServletRequestWrapper {

    private String contextPath;
    private String servletPath;

    public HttpServletRequestImpl(HttpServletRequest request) {
        super(request);
        this.contextPath = request.getContextPath();
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }
}
