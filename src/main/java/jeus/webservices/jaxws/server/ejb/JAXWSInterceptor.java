/*
 * Intercepts EJB container invocations and, for service endpoint calls only, hands control to the
 * JAX-WS pipe head stored in the invocation's context instead of calling the bean. Before
 * processing, it places the Invocation in the packet's invocation properties under
 * Invocation.classname. EJBEndpointInvoker's callbacks look for it there to continue the chain.
 */
package jeus.webservices.jaxws.server.ejb;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.TransportBackChannel;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;

/**
 * Routes service endpoint invocations through the JAX-WS pipe head.
 */
public class JAXWSInterceptor implements Interceptor {
    public String getName() {
        return JAXWSInterceptor.class.getSimpleName();
    }

    public Object invoke(Invocation invocation) throws Exception {

        // other invocation types are passed on unchanged.
        if (invocation.getMethodInterfaceType() != MethodInterfaceType.ServiceEndpoint) {
            return invocation.invokeNext();
        }

        // 1. get pipehead.
        WSEndpoint.PipeHead pipeHead = (WSEndpoint.PipeHead) invocation.getContext(WSEndpoint.PipeHead.class.getName());
        Packet packet = (Packet) invocation.getContext(Packet.class.getName());
        WebServiceContextDelegate wscd = (WebServiceContextDelegate) invocation.getContext(WebServiceContextDelegate.class.getName());
        // The back channel is removed from the packet's invocation properties rather than read
        // from the invocation context, so later readers of the packet no longer see it.
        TransportBackChannel tbc = (TransportBackChannel) packet.invocationProperties.remove(TransportBackChannel.class.getName());

        // 2. put to invocationProperties.
        packet.invocationProperties.put(Invocation.classname, invocation);

        // 3. request pipeHead.
        return pipeHead.process(packet, wscd, tbc);
    }
}
