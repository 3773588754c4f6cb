// Stand-in for the host EJB container of a stateless session bean: a pool of bean instances, and
// invocations that run the container's interceptors and then the bean method.
package jeus.ejb.container3;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;

public class StatelessSessionContainer extends BaseBeanContainer {

    private final BeanInfo beanInfo;
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<Interceptor>();
    private final ConcurrentLinkedQueue<Object> pool = new ConcurrentLinkedQueue<Object>();

    public StatelessSessionContainer(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public String getBeanName() {
        return beanInfo.getBeanName();
    }

    /** The class loader of the bean's module. */
    public ClassLoader getClassLoader() {
        return beanInfo.getModuleInfo().getModule().getClassLoader();
    }

    /** Whether the bean is a JAX-RPC service endpoint (ejb-jar.xml names its service-endpoint). */
    public boolean isWebserviceProvider() {
        return beanInfo.getServiceEndpointClassName() != null;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public Object invoke(InvocationRequest request) throws Exception {
        Object instance = pool.poll();
        if (instance == null) {
            instance = beanInfo.getBeanClass().newInstance();
            // as the host does for a new instance: the provider injects what an endpoint bean needs
            if (beanInfo instanceof SessionBeanInfo) {
                new jeus.webservices.spi.EWSProviderImpl().doInjection(new SessionContextImpl(this, instance), (SessionBeanInfo) beanInfo);
            }
        }
        Invocation previous = getCurrentInvocation();
        Invocation invocation = new Invocation(request, instance, interceptors.iterator());
        setCurrentInvocation(invocation);
        try {
            return invocation.invokeNext();
        } finally {
            setCurrentInvocation(previous);
            pool.offer(instance);
        }
    }
}
