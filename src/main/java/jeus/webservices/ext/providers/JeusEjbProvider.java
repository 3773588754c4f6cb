package jeus.webservices.ext.providers;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.providers.java.RPCProvider;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.webservices.server.EjbEndpointWrapper;

/**
 * The Axis provider of EJB endpoints: a call goes through the bean's container (its interceptors
 * and transaction), with the Axis message context and the operation as the invocation's
 * parameters and this provider in its context; the container hands it back to the provider with
 * the bean instance as the target object, and invokeSuper then runs the call on that bean.
 */
public class JeusEjbProvider extends RPCProvider {

    public static final String TARGET_OBJECT = EjbEndpointWrapper.EJB_ENDPOINT_TARGET_OBJECT;

    @Override
    public void invoke(MessageContext msgContext) throws AxisFault {
        if (msgContext.getProperty(TARGET_OBJECT) != null) {
            super.invoke(msgContext);
            return;
        }
        StatelessSessionContainer container = (StatelessSessionContainer) msgContext.getProperty(EjbEndpointWrapper.EJB_ENDPOINT_TIE);
        SOAPService service = msgContext.getService();
        if (service.getOption(OPTION_CLASSNAME) == null) {
            service.setOption(OPTION_CLASSNAME, container.getBeanInfo().getBeanClass().getName());
        }
        try {
            initServiceDesc(service, msgContext);
            ServiceDesc serviceDesc = service.getServiceDescription();
            SOAPBodyElement body = msgContext.getRequestMessage().getSOAPEnvelope().getFirstBody();
            OperationDesc operation = serviceDesc.getOperationByElementQName(body.getQName());
            InvocationRequest request = new InvocationRequest(operation.getMethod(), new Object[] { msgContext, operation });
            request.setMethodInterfaceType(MethodInterfaceType.ServiceEndpoint);
            request.setContext(JeusEjbProvider.class.getName(), this);
            container.invoke(request);
        } catch (AxisFault fault) {
            throw fault;
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    /** Runs the call on the bean that the container set as the target object. */
    public void invokeSuper(MessageContext msgContext) throws AxisFault {
        super.invoke(msgContext);
    }

    @Override
    public Object getServiceObject(MessageContext msgContext, org.apache.axis.Handler service, String clsName,
            javax.xml.rpc.holders.IntHolder scopeHolder) throws Exception {
        Object target = msgContext.getProperty(TARGET_OBJECT);
        return target != null ? target : super.getServiceObject(msgContext, service, clsName, scopeHolder);
    }
}
