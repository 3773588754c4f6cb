/*
 * Routes HTTP requests for one stateless session bean endpoint into the JAX-WS delegate. init must
 * run before execute. It builds the HTTP delegate over all adapters and finds the adapter whose
 * endpoint implementation class is the bean class. It gives that adapter's endpoint and web
 * service context to the instance resolver, and sets up a JMS delegate when the adapter has a JMS
 * adapter. destroy releases whichever delegates were created.
 */
package jeus.webservices.jaxws.transport.http.ejb;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jeus.ejb.metadata.BeanInfo;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;
import jeus.webservices.jaxws.server.ejb.EJBEndpointInstanceResolver;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.jms.server.WSJMSDelegate;

public class WSEJBEndpointExecutionWrapper implements ExecutionWrapper {
    private final BeanInfo beanInfo;
    private EJBEndpointInstanceResolver<Object> instanceResolver;
    private WSEJBDelegate delegate;
    private WSJMSDelegate jmsDelegate;

    public WSEJBEndpointExecutionWrapper(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;

        this.instanceResolver = new EJBEndpointInstanceResolver<Object>();
    }

    /**
     * Only the first matching adapter is used. If none matches, the resolver stays unset and no
     * JMS delegate is created.
     */
    public void init(List<EndpointAdapter> adapters) {
        delegate = new WSEJBDelegate(adapters);

        for (EndpointAdapter adapter : adapters) {
            if (adapter.getEndpoint().getImplementationClass().equals(beanInfo.getBeanClass())) {
                this.instanceResolver.setWSEndpoint(adapter.getEndpoint());
                this.instanceResolver.setWSWebServiceContext(adapter.getEJBEndpointInvoker().getWSWebServiceContext());

                this.jmsDelegate = createJMSDelegate(adapter, adapters);
                break;
            }
        }
    }

    /**
     * Returns null when the adapter has no JMS adapter. Otherwise the JMS adapter is initialised
     * with a delegate spanning all adapters.
     */
    private WSJMSDelegate createJMSDelegate(EndpointAdapter adapter, List<EndpointAdapter> adapters) {
        if (adapter.getJMSAdapter() != null) {
            WSJMSDelegate _jmsDelegate = new WSJMSDelegate(adapters);
            adapter.getJMSAdapter().init(_jmsDelegate);

            return _jmsDelegate;
        }

        return null;
    }

    public EJBEndpointInstanceResolver<Object> getEJBEndpointInstanceResolver() {
        return instanceResolver;
    }

    /**
     * The null checks cover destroy being called before init, or when no JMS adapter existed.
     */
    public void destroy() {
        if (delegate != null)
            delegate.destroy();
        if (jmsDelegate != null)
            jmsDelegate.destroy();
    }

    /**
     * Before init, or for any method other than GET, POST, PUT or DELETE, this does nothing.
     */
    public void execute(HttpServletRequestImpl req, HttpServletResponseImpl res) throws ServletException, IOException {
        if (delegate != null) {
            if (req.getMethod().equals("GET"))
                delegate.doGet(req, res, null);
            else if (req.getMethod().equals("POST"))
                delegate.doPost(req, res, null);
            else if (req.getMethod().equals("PUT"))
                delegate.doPut(req, res, null);
            else if (req.getMethod().equals("DELETE"))
                delegate.doDelete(req, res, null);
        }
    }

    public void executeServlet(ServletRequest req, ServletResponse res) throws ServletException, IOException {
    }    

    public String getClassName() {
        return beanInfo.getBeanClassSimpleName();
    }

    public String getName() {
        // The bean name keeps the name distinct per bean, for example
        // "jax-ws-ejb-endpoint-wrapper: CalcBean".
        return "jax-ws-ejb-endpoint-wrapper: " + beanInfo.getBeanName();
    }
    
    public ServletManager getServletManager() {
        return null;
    }

    public boolean isResourceServlet() {
        return false;
    }
}
