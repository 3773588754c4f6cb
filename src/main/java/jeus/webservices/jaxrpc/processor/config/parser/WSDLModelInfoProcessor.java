package jeus.webservices.jaxrpc.processor.config.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.sun.xml.rpc.processor.config.ModelInfo;
import com.sun.xml.rpc.processor.config.NamespaceMappingInfo;
import com.sun.xml.rpc.processor.config.NamespaceMappingRegistryInfo;
import com.sun.xml.rpc.processor.config.WSDLModelInfo;

/**
 * The model of a plain WSDL: its location, the Java package of the generated classes and the
 * package of each namespace (namespace URI to package name).
 */
public class WSDLModelInfoProcessor {

    public ModelInfo process(String wsdlLocation, String packageName, HashMap namespaceMappings) {
        WSDLModelInfo modelInfo = new WSDLModelInfo();
        modelInfo.setLocation(wsdlLocation);
        modelInfo.setJavaPackageName(packageName);
        if (namespaceMappings != null) {
            NamespaceMappingRegistryInfo registry = new NamespaceMappingRegistryInfo();
            for (Iterator entries = namespaceMappings.entrySet().iterator(); entries.hasNext();) {
                Map.Entry entry = (Map.Entry) entries.next();
                registry.addMapping(new NamespaceMappingInfo((String) entry.getKey(), (String) entry.getValue()));
            }
            modelInfo.setNamespaceMappingRegistry(registry);
        }
        return modelInfo;
    }
}
