package jeus.webservices.jaxrpc.server.http.ejb;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.xml.rpc.server.http.Implementor;
import com.sun.xml.rpc.server.http.JAXRPCServletDelegate;
import com.sun.xml.rpc.server.http.RuntimeEndpointInfo;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.webservices.jaxrpc.server.TieBase;
import jeus.webservices.jaxrpc.server.http.JAXRPCRuntimeEndpointInfo;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.WSHTTPConnectionImpl;

/**
 * Serves the JAX-RPC endpoints of EJBs as the RI's servlet delegate serves those of a web module:
 * it reads the endpoints' runtime information from the {@link FakeServletContext} of its
 * {@link FakeServletConfig}, and each call reaches the bean through its container, where
 * JAXRPCInterceptor runs the endpoint's tie on the bean instance. An endpoint that has a JAX-WS
 * adapter (WS-Policy) is served through that adapter and {@link JAXRPCProvider}, which find the
 * endpoint's {@link Implementor} and the container as request attributes.
 */
public class JAXRPCEJBDelegate extends JAXRPCServletDelegate {

    private FakeServletConfig config;

    private final Map<RuntimeEndpointInfo, Implementor> implementors = new HashMap<RuntimeEndpointInfo, Implementor>();

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        config = (FakeServletConfig) servletConfig;
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        RuntimeEndpointInfo rei = getEndpointFor(request);
        if (rei == null) {
            // the RI's answer for a path without an endpoint
            super.doPost(request, response);
            return;
        }
        StatelessSessionContainer container = config.getStatelessSessionContainer();
        try {
            Implementor implementor = getImplementor(rei, container);
            EndpointAdapter adapter = rei instanceof JAXRPCRuntimeEndpointInfo ? ((JAXRPCRuntimeEndpointInfo) rei).getEndpointAdapter() : null;
            if (adapter != null) {
                request.setAttribute(Implementor.class.getName(), implementor);
                request.setAttribute(StatelessSessionContainer.class.getName(), container);
                adapter.handle(new WSHTTPConnectionImpl(adapter, config.getServletContext(), request, response));
                return;
            }
            TieBase tie = (TieBase) implementor.getTie();
            SOAPMessageContext messageContext = new SOAPMessageContext();
            messageContext.setMessage(getSOAPMessageFromRequest(request, getHeaders(request), messageContext));
            synchronized (tie) {
                int opCode = tie.getOpcodeForRequestMessage(messageContext.getMessage());
                tie.setOpCode(opCode);
                InvocationRequest invocationRequest = InvocationRequest.create(InvocationType.BUSINESS_METHOD, null,
                        tie.getMethodForOpcode(opCode), null);
                invocationRequest.setMethodInterfaceType(MethodInterfaceType.ServiceEndpoint);
                invocationRequest.setContext(TieBase.className, tie);
                invocationRequest.setContext(javax.xml.rpc.handler.MessageContext.class.getName(), messageContext);
                container.invoke(invocationRequest);
            }
            writeReply(response, messageContext);
        } catch (ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /** The endpoint's tie, for the bean class of the container, made on first use. */
    private synchronized Implementor getImplementor(RuntimeEndpointInfo rei, StatelessSessionContainer container) throws Exception {
        Implementor implementor = implementors.get(rei);
        if (implementor == null) {
            TieBase tie = (TieBase) rei.getTieClass().newInstance();
            tie.setBeanClass(container.getBeanInfo().getBeanClass());
            implementor = new Implementor(config.getServletContext(), tie);
            implementors.put(rei, implementor);
        }
        return implementor;
    }
}
