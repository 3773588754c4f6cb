// Stand-in for the host server's naming service: one in-memory name space for the whole JVM,
// selected by jndi.properties. References are resolved through their object factories on lookup.
package jeus.naming;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class MemoryContextFactory implements InitialContextFactory {

    private static final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return new MemoryContext(environment);
    }

    static class MemoryContext implements Context {

        private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();

        MemoryContext(Hashtable<?, ?> environment) {
            if (environment != null) {
                this.environment.putAll(environment);
            }
        }

        /**
         * An empty name throws NameNotFoundException here unless something was bound under it,
         * whereas the Context contract returns a new instance of this context for an empty name.
         */
        public Object lookup(String name) throws NamingException {
            Object value = bindings.get(name);
            if (value == null) {
                throw new NameNotFoundException(name);
            }
            if (value instanceof Reference) {
                try {
                    return NamingManager.getObjectInstance(value, new CompositeName(name), this, environment);
                } catch (NamingException e) {
                    throw e;
                } catch (Exception e) {
                    NamingException ne = new NamingException("cannot resolve " + name);
                    ne.setRootCause(e);
                    throw ne;
                }
            }
            return value;
        }

        public void bind(String name, Object obj) throws NamingException {
            if (bindings.putIfAbsent(name, obj) != null) {
                throw new NameAlreadyBoundException(name);
            }
        }

        public void rebind(String name, Object obj) {
            bindings.put(name, obj);
        }

        public void unbind(String name) {
            bindings.remove(name);
        }

        public void rename(String oldName, String newName) throws NamingException {
            bind(newName, lookup(oldName));
            unbind(oldName);
        }

        public Object lookup(Name name) throws NamingException {
            return lookup(name.toString());
        }

        public void bind(Name name, Object obj) throws NamingException {
            bind(name.toString(), obj);
        }

        public void rebind(Name name, Object obj) {
            rebind(name.toString(), obj);
        }

        public void unbind(Name name) {
            unbind(name.toString());
        }

        public void rename(Name oldName, Name newName) throws NamingException {
            rename(oldName.toString(), newName.toString());
        }

        /**
         * Listing is refused with OperationNotSupportedException, whereas the Context contract
         * enumerates the names bound in the named context.
         */
        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
            throw new OperationNotSupportedException("list");
        }

        public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
            throw new OperationNotSupportedException("list");
        }

        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
            throw new OperationNotSupportedException("listBindings");
        }

        public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
            throw new OperationNotSupportedException("listBindings");
        }

        /**
         * Does nothing, whereas the Context contract destroys and unbinds the named subcontext.
         */
        public void destroySubcontext(Name name) {
        }

        public void destroySubcontext(String name) {
        }

        /**
         * Binds nothing and returns this same context, whereas the Context contract creates a new
         * subcontext and binds it under the name.
         */
        public Context createSubcontext(Name name) {
            return this;
        }

        public Context createSubcontext(String name) {
            return this;
        }

        public Object lookupLink(Name name) throws NamingException {
            return lookup(name);
        }

        public Object lookupLink(String name) throws NamingException {
            return lookup(name);
        }

        public NameParser getNameParser(Name name) {
            return getNameParser("");
        }

        public NameParser getNameParser(String name) {
            return new NameParser() {
                public Name parse(String text) throws NamingException {
                    return new CompositeName(text);
                }
            };
        }

        public Name composeName(Name name, Name prefix) throws NamingException {
            return ((Name) prefix.clone()).addAll(name);
        }

        public String composeName(String name, String prefix) {
            return prefix.isEmpty() ? name : prefix + "/" + name;
        }

        public Object addToEnvironment(String propName, Object propVal) {
            return environment.put(propName, propVal);
        }

        public Object removeFromEnvironment(String propName) {
            return environment.remove(propName);
        }

        public Hashtable<?, ?> getEnvironment() {
            return environment;
        }

        public void close() {
        }

        public String getNameInNamespace() {
            return "";
        }
    }
}
