// Stand-in for the host server's JAXB context cache of descriptor binding packages.
package jeus.xml.binding.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JAXBContextFactory {

    private static final Map<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

    public static JAXBContext getContext(String packageName) throws JAXBException {
        JAXBContext context = contexts.get(packageName);
        if (context == null) {
            context = JAXBContext.newInstance(packageName, JAXBContextFactory.class.getClassLoader());
            contexts.put(packageName, context);
        }
        return context;
    }
}
