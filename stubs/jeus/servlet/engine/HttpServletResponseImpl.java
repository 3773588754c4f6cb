// Stand-in for the host web engine's response.
package jeus.servlet.engine;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class HttpServletResponseImpl extends HttpServletResponseWrapper {

    public HttpServletResponseImpl(HttpServletResponse response) {
        super(response);
    }
}
