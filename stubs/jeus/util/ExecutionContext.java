// Stand-in for the host server's execution context of the current thread (a stack of them).
package jeus.util;

import java.util.ArrayDeque;
import java.util.Deque;

public class ExecutionContext {

    private static final ThreadLocal<Deque<ExecutionContext>> stack = new ThreadLocal<Deque<ExecutionContext>>() {
        protected Deque<ExecutionContext> initialValue() {
            return new ArrayDeque<ExecutionContext>();
        }
    };

    public static void push(ExecutionContext context) {
        stack.get().push(context);
    }

    public static ExecutionContext pop() {
        return stack.get().pop();
    }

    public static ExecutionContext current() {
        return stack.get().peek();
    }
}
