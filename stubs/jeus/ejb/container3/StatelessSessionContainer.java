// Stand-in for the host EJB container of a stateless session bean: a pool of bean instances, and
// invocations that run the container's interceptors and then the bean method.
package jeus.ejb.container3;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.BeanInfo;

public class StatelessSessionContainer {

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

    public ClassLoader getClassLoader() {
        return beanInfo.getBeanClass().getClassLoader();
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public Object invoke(InvocationRequest request) throws Exception {
        Object instance = pool.poll();
        if (instance == null) {
            instance = beanInfo.getBeanClass().newInstance();
        }
        try {
            return new Invocation(request, instance, interceptors.iterator()).invokeNext();
        } finally {
            pool.offer(instance);
        }
    }
}
