/*
 * Lets the servlet engine answer requests from files instead of a servlet. The folder is fixed at
 * construction as either the archive path alone or the archive path joined with a relative WSDL
 * folder. execute maps each request path onto that folder and streams the file back as text/xml.
 * Only existing files inside the folder whose names end in .wsdl or .xsd are sent; every other
 * request gets 404.
 */
package jeus.webservices.server.http;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;

/**
 * Serves a module's published WSDL and XSD files: the path of the request below its context
 * resolves in the module folder, or in a folder of it.
 */
public class ResourceRouterWrapper implements ExecutionWrapper {

    private final File root;

    public ResourceRouterWrapper(String archiveUri) {
        this(archiveUri, null);
    }

    public ResourceRouterWrapper(String archiveUri, String relWsdlDir) {
        this.root = relWsdlDir == null ? new File(archiveUri) : new File(archiveUri, relWsdlDir);
    }

    public String getName() {
        return "resource-router-wrapper";
    }

    public String getClassName() {
        return ResourceRouterWrapper.class.getSimpleName();
    }

    public boolean isResourceServlet() {
        return true;
    }

    public void execute(HttpServletRequestImpl request, HttpServletResponseImpl response) throws ServletException, IOException {
        // Strips the context path, so for context /app and URI /app/wsdl/a.wsdl the path is
        // /wsdl/a.wsdl, which resolves to root/wsdl/a.wsdl.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        // Canonical form resolves '..' segments and links before the prefix test below, so the
        // test sees the real location of the file.
        File file = new File(root, path).getCanonicalFile();
        String name = file.getName().toLowerCase();
        // The extension test ignores case because the name was lower-cased above. A directory, a
        // missing file or a file outside the folder fails the test just as a wrong extension does.
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()
                || !(name.endsWith(".wsdl") || name.endsWith(".xsd"))) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("text/xml");
        Files.copy(file.toPath(), response.getOutputStream());
    }

    public void executeServlet(ServletRequest request, ServletResponse response) {
    }

    public ServletManager getServletManager() {
        return null;
    }
}
