/*
 * Reads the service WSDL and, recursively, every WSDL it imports, copying the schemas they
 * reference by location into their types elements. It then attaches each configured policy, which
 * requires all documents to be loaded so that ports and bindings can be found in any of them. Only
 * after that are the import locations renamed to the output file names, since those names come
 * from each document's position in read order. Each document is then written, and the source WSDL
 * and schema files may finally be deleted.
 */
package jeus.webservices.jaxws.tools.generator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jeus.webservices.jaxws.tools.util.WsToolsException;
import jeus.webservices.jaxws.tools.util.WsdlFileInfo;
import jeus.xml.binding.jeusDD.PolicyConfigType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a WSIT descriptor: the WSDL (and the WSDLs it imports, with their schemas inlined) with
 * each configured policy attached to the binding of its port, or to one operation of that binding.
 */
public class ServerSideGenerator {

    static final String WSDL_NS = WsdlFileInfo.WSDL_NS;
    static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    /**
     * Namespace of the wsu:Id attribute that names each attached policy.
     */
    static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    private final List<PolicyConfigType> policies;
    private final WsdlFileInfo wsdlFileInfo;
    private final String destDir;
    private final String fileName;
    private final String seiName;

    /** The WSDL documents read, by location, the service WSDL first. */
    private final Map<String, Document> wsdls = new LinkedHashMap<String, Document>();
    /** The wsdl:import elements and the location each one names. */
    private final Map<Element, String> imports = new LinkedHashMap<Element, String>();
    /**
     * Every schema location that was inlined, kept so that those files can be deleted as well.
     */
    private final Set<URL> schemaFiles = new HashSet<URL>();

    public ServerSideGenerator(List<PolicyConfigType> policies, WsdlFileInfo wsdlFileInfo, String destDir,
            String fileName, String seiName) {
        this.policies = policies;
        this.wsdlFileInfo = wsdlFileInfo;
        this.destDir = destDir;
        this.fileName = fileName;
        this.seiName = seiName;
    }

    /**
     * Source files are deleted only when mustDeleteWsdlFile is set and the WSDL came from file:
     * URLs.
     */
    public void generate(boolean mustDeleteWsdlFile) throws Exception {
        readWsdl(wsdlFileInfo.getWsdlLocation());
        for (PolicyConfigType policy : policies) {
            attach(policy);
        }

        // Index 0 is the service WSDL because readWsdl stores it before any import.
        List<String> locations = new ArrayList<String>(wsdls.keySet());
        File target = new File(destDir, fileName);
        target.getParentFile().mkdirs();
        // For "wsit-client.xml", base is "wsit-client" and ext is ".xml".
        String base = target.getName().substring(0, target.getName().lastIndexOf('.'));
        String ext = target.getName().substring(base.length());
        for (Map.Entry<Element, String> entry : imports.entrySet()) {
            int index = locations.indexOf(entry.getValue());
            // An import of the document at index 2 becomes "wsit-client-2.xml"; an import of the
            // service WSDL points at the target name itself.
            entry.getKey().setAttribute("location", index == 0 ? target.getName() : base + "-" + index + ext);
        }
        for (int i = 0; i < locations.size(); i++) {
            // Document i is written to the name that the imports of it now carry.
            File out = i == 0 ? target : new File(target.getParentFile(), base + "-" + i + ext);
            // An untransformed (identity) transformer serialises the DOM as it stands.
            TransformerFactory.newInstance().newTransformer().transform(
                    new DOMSource(wsdls.get(locations.get(i))), new StreamResult(out));
        }

        if (mustDeleteWsdlFile && wsdlFileInfo.isLocalFile()) {
            for (String location : locations) {
                // Every WSDL that was read is deleted; the result of delete is not checked.
                new File(new URL(location).toURI()).delete();
            }
            for (URL schema : schemaFiles) {
                new File(schema.toURI()).delete();
            }
        }
    }

    private void readWsdl(URL url) throws Exception {
        // Keyed by URL string, so a WSDL imported twice, or in a cycle, is read only once.
        if (wsdls.containsKey(url.toString())) {
            return;
        }
        Document doc = WsdlFileInfo.parse(url);
        wsdls.put(url.toString(), doc);
        for (Element child : children(doc.getDocumentElement())) {
            if (WSDL_NS.equals(child.getNamespaceURI()) && "import".equals(child.getLocalName())
                    && child.hasAttribute("location")) {
                // A relative location is resolved against the importing WSDL's URL.
                URL imported = new URL(url, child.getAttribute("location"));
                imports.put(child, imported.toString());
                readWsdl(imported);
            } else if (WSDL_NS.equals(child.getNamespaceURI()) && "types".equals(child.getLocalName())) {
                // The set is per types element, so a schema that several schemas reference is
                // added only once there.
                Set<String> inlined = new HashSet<String>();
                for (Element schema : children(child)) {
                    // children returns a snapshot, so schemas appended during this loop are not
                    // revisited here; inlineSchemas recurses into them itself.
                    inlineSchemas(child, schema, url, inlined);
                }
            }
        }
    }

    /** Puts the schemas that a schema imports or includes by location into the types element. */
    private void inlineSchemas(Element types, Element schema, URL base, Set<String> inlined) throws Exception {
        for (Element child : children(schema)) {
            if (!XSD_NS.equals(child.getNamespaceURI()) || !child.hasAttribute("schemaLocation")) {
                continue;
            }
            URL location = new URL(base, child.getAttribute("schemaLocation"));
            // An include is dropped because its schema is appended whole; an import keeps its
            // namespace but loses the location, so it refers to the inlined copy.
            if ("include".equals(child.getLocalName())) {
                schema.removeChild(child);
            } else {
                child.removeAttribute("schemaLocation");
            }
            // add returns false for a location already inlined, which stops repeats and cycles.
            if (inlined.add(location.toString())) {
                schemaFiles.add(location);
                Node root = types.getOwnerDocument().importNode(WsdlFileInfo.parse(location).getDocumentElement(), true);
                types.appendChild(root);
                // Nested relative locations resolve against the included schema's own URL.
                inlineSchemas(types, (Element) root, location, inlined);
            }
        }
    }

    private void attach(PolicyConfigType config) throws Exception {
        // Used only to name the source in error messages.
        String source = seiName != null ? seiName : wsdlFileInfo.getWsdlLocation().toString();
        Element port = findPort(config.getPort());
        if (port == null) {
            throw new WsToolsException("[ERROR] Cannot find the port '" + config.getPort() + "' in the WSDL of " + source + ".");
        }
        String binding = port.getAttribute("binding");
        // For binding "tns:HelloBinding", the prefix is "tns" and the local name "HelloBinding";
        // with no colon the prefix is null, indexOf + 1 is 0, and the whole string is the name.
        String prefix = binding.indexOf(':') < 0 ? null : binding.substring(0, binding.indexOf(':'));
        Element target = findBinding(port.lookupNamespaceURI(prefix), binding.substring(binding.indexOf(':') + 1));
        // With an operation configured, the policy goes onto that wsdl:operation of the binding
        // rather than onto the binding itself.
        if (target != null && config.getOperation() != null) {
            target = findChild(target, "operation", config.getOperation());
        }
        if (target == null || config.getAny() == null) {
            throw new WsToolsException("[ERROR] Cannot attach the policy of the port '" + config.getPort() + "' in the WSDL of " + source + ".");
        }

        Document doc = target.getOwnerDocument();
        // Port "HelloPort" with operation "sayHello" gives "HelloPort_sayHello_Policy"; without an
        // operation it gives "HelloPort_Policy".
        String id = config.getPort() + (config.getOperation() == null ? "" : "_" + config.getOperation()) + "_Policy";
        Element policy = (Element) doc.importNode(config.getAny(), true);
        // Declaring the wsu prefix on the policy element makes the copied element carry its own
        // binding for the Id attribute.
        policy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:wsu", WSU_NS);
        policy.setAttributeNS(WSU_NS, "wsu:Id", id);
        // Appended to the document that holds the target binding, so the same-document "#id"
        // reference resolves.
        doc.getDocumentElement().appendChild(policy);

        // The reference reuses the policy's prefix and namespace, falling back to "wsp" when the
        // policy element has no prefix.
        String policyPrefix = policy.getPrefix() == null ? "wsp" : policy.getPrefix();
        Element reference = doc.createElementNS(policy.getNamespaceURI(), policyPrefix + ":PolicyReference");
        reference.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + policyPrefix, policy.getNamespaceURI());
        reference.setAttribute("URI", "#" + id);
        // Inserted as the first child of the binding or operation.
        target.insertBefore(reference, target.getFirstChild());
    }

    private Element findPort(String name) {
        // Documents are searched in read order, and the first port with that name wins.
        for (Document doc : wsdls.values()) {
            for (Element service : children(doc.getDocumentElement())) {
                if (WSDL_NS.equals(service.getNamespaceURI()) && "service".equals(service.getLocalName())) {
                    Element port = findChild(service, "port", name);
                    if (port != null) {
                        return port;
                    }
                }
            }
        }
        return null;
    }

    private Element findBinding(String namespace, String name) {
        for (Document doc : wsdls.values()) {
            Element definitions = doc.getDocumentElement();
            // A null namespace matches every document.
            if (namespace == null || namespace.equals(definitions.getAttribute("targetNamespace"))) {
                Element binding = findChild(definitions, "binding", name);
                if (binding != null) {
                    return binding;
                }
            }
        }
        return null;
    }

    private static Element findChild(Element parent, String localName, String name) {
        for (Element child : children(parent)) {
            if (WSDL_NS.equals(child.getNamespaceURI()) && localName.equals(child.getLocalName())
                    && child.getAttribute("name").equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns a copy of the element children only, so callers may change the DOM while iterating.
     */
    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
