// Stand-in for the host EJB container base: it keeps the invocation and the bean context of the
// current thread.
package jeus.ejb.container3;

import java.util.ArrayDeque;
import java.util.Deque;

import jeus.ejb.BeanContainer;
import jeus.ejb.interceptor.Invocation;
import jeus.util.ExecutionContext;

public abstract class BaseBeanContainer extends BeanContainer {

    private static final ThreadLocal<Invocation> currentInvocation = new ThreadLocal<Invocation>();
    private static final ThreadLocal<Deque<Object>> contexts = new ThreadLocal<Deque<Object>>() {
        protected Deque<Object> initialValue() {
            return new ArrayDeque<Object>();
        }
    };

    private final ExecutionContext executionContext = new ExecutionContext();

    public static Invocation getCurrentInvocation() {
        return currentInvocation.get();
    }

    static void setCurrentInvocation(Invocation invocation) {
        if (invocation == null) {
            currentInvocation.remove();
        } else {
            currentInvocation.set(invocation);
        }
    }

    public static void pushEJBContext(Object context) {
        contexts.get().push(context);
    }

    public static Object popEJBContext() {
        return contexts.get().pop();
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }
}
