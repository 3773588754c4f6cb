/*
 * EJB interceptor that, for service-endpoint calls only, binds the current bean instance to the
 * tie found in the invocation context and lets the tie handle the SOAP message; other calls pass
 * down the chain.
 */
package jeus.webservices.jaxrpc.server;

import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import javax.xml.rpc.handler.MessageContext;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;

public class JAXRPCInterceptor implements Interceptor {
	public String getName() {
		return JAXRPCInterceptor.class.getSimpleName();
	}
	
	public Object invoke(Invocation invocation) throws Exception {
		if(invocation.getMethodInterfaceType() != MethodInterfaceType.ServiceEndpoint) {
			return invocation.invokeNext();
		}
		TieBase tie = (TieBase) invocation.getContext(TieBase.className);
		SOAPMessageContext messageContext = (SOAPMessageContext) invocation.getContext(MessageContext.class.getName());
		// Exposes the invocation to code reached through the message context; the message context
		// itself is returned instead of a bean result.
		messageContext.setProperty(Invocation.classname, invocation);
		tie.setSEIBean(invocation.getInstance());
		tie.handle(messageContext);
		return messageContext;
	}
}
