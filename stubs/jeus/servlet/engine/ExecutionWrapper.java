// Stand-in for the host web engine's unit that executes a request (a servlet or an endpoint wrapper).
package jeus.servlet.engine;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface ExecutionWrapper {

    String getName();

    String getClassName();

    boolean isResourceServlet();

    void execute(HttpServletRequestImpl request, HttpServletResponseImpl response) throws ServletException, IOException;

    void executeServlet(ServletRequest request, ServletResponse response) throws ServletException, IOException;

    ServletManager getServletManager();
}
