/*
 * Answers HTTP requests for one endpoint tie with Axis. Every request gets a new MessageContext
 * from newContext, bound to the tie's engine and carrying the transport, target service, servlet
 * request and response, request URL and archive URI. A POST then runs through the engine wrapper,
 * and either the response message or a fault is written back. A GET uses the same context only to
 * have the engine produce WSDL. The fields are fixed at construction, and no state is kept between
 * requests.
 */
package jeus.webservices.server.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;

import jeus.webservices.server.EjbEndpointTie;
import jeus.webservices.server.EndpointTie;
import jeus.webservices.server.EngineWrapper;

/**
 * Serves one endpoint tie over HTTP: a SOAP POST becomes an Axis message context that the engine
 * wrapper hands to the tie's engine, and the answer (or the fault, with status 500) is written back;
 * a GET answers "?wsdl" with the WSDL of the tie's service, anything else with its info page.
 */
public class WebservicesServletDelegate {

    private final EndpointTie tie;
    private final String archiveUri;
    private final String transport;
    private final EngineWrapper engineWrapper;

    public WebservicesServletDelegate(EndpointTie tie, String archiveUri, String transport, EngineWrapper engineWrapper) {
        this.tie = tie;
        this.archiveUri = archiveUri;
        this.transport = transport;
        this.engineWrapper = engineWrapper;
    }

    public EndpointTie getTie() {
        return tie;
    }

    private MessageContext newContext(HttpServletRequest request, HttpServletResponse response) throws AxisFault {
        AxisEngine engine = tie.getEngine();
        // A new context is made for each request, so nothing is carried over from one call to the
        // next.
        MessageContext context = new MessageContext(engine);
        if (tie instanceof EjbEndpointTie) {
            // Axis loads the service class with it: the bean's is its module's
            context.setClassLoader(((EjbEndpointTie) tie).getContainer().getClassLoader());
        }
        context.setTransportName(transport);
        context.setTargetService(tie.getServiceName());
        context.setProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST, request);
        context.setProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE, response);
        context.setProperty(MessageContext.TRANS_URL, request.getRequestURL().toString());
        // The archive URI is given, under this key, to whatever the engine runs for the request.
        context.setProperty("jeus.webservices.archiveUri", archiveUri);
        return context;
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String query = request.getQueryString();
        // Only a query of exactly "wsdl", in any case, gets the WSDL; "wsdl=1" or "wsdl&x" gets
        // the info page.
        if (query != null && query.equalsIgnoreCase("wsdl")) {
            MessageContext context = newContext(request, response);
            try {
                tie.getEngine().generateWSDL(context);
            } catch (AxisFault fault) {
                // An Axis fault becomes a 500 with its fault string, and no WSDL is written.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, fault.getFaultString());
                return;
            }
            response.setContentType("text/xml; charset=utf-8");
            // The WSDL document is read from the "WSDL" property of the context that generateWSDL
            // was given.
            XMLUtils.DocumentToStream((Document) context.getProperty("WSDL"), response.getOutputStream());
            return;
        }
        String page = tie.getServiceInfoPage();
        response.setContentType("text/html; charset=utf-8");
        // When no info page is configured, a small page with the service name and a "?wsdl" link
        // is shown.
        response.getWriter().print(page != null ? page
                : "<html><body><h1>" + tie.getServiceName() + "</h1><p>A SOAP endpoint: <a href=\"?wsdl\">WSDL</a></p></body></html>");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        MessageContext context = newContext(request, response);
        context.setRequestMessage(new Message(request.getInputStream(), false, request.getContentType(), null));
        String action = request.getHeader("SOAPAction");
        if (action != null) {
            context.setUseSOAPAction(true);
            // The quotes are removed, so "\"urn:echo\"" becomes "urn:echo".
            context.setSOAPActionURI(action.replace("\"", ""));
        }
        Message answer;
        try {
            engineWrapper.invoke(tie.getEngine(), tie, context);
            answer = context.getResponseMessage();
        } catch (Exception e) {
            // Any exception becomes a SOAP fault message with status 500; it is still written out
            // below.
            answer = new Message(AxisFault.makeFault(e));
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // An invocation that left no response message and threw nothing is answered with 202 and
        // an empty body.
        if (answer == null) {
            response.setStatus(HttpServletResponse.SC_ACCEPTED);
            return;
        }
        try {
            // The content type comes from the message, using the SOAP version constants of the
            // context.
            response.setContentType(answer.getContentType(context.getSOAPConstants()));
            OutputStream out = response.getOutputStream();
            answer.writeTo(out);
            out.flush();
        } catch (javax.xml.soap.SOAPException e) {
            // A SOAPException is wrapped, so callers see only IOException.
            throw new IOException(e);
        }
    }
}
