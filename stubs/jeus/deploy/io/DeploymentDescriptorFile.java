// Stand-in for the host server's reader of a module's descriptor file into its JAXB binding. Java EE
// descriptors of every version are read in the one Java EE namespace of the binding package.
package jeus.deploy.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.DescriptorBinder;
import jeus.xml.binding.util.JAXBContextFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class DeploymentDescriptorFile {

    static final String JAVAEE_NS = "http://java.sun.com/xml/ns/javaee";

    private final String entryName;
    private final String bindingPackage;

    public DeploymentDescriptorFile(String entryName, String bindingPackage) {
        this.entryName = entryName;
        this.bindingPackage = bindingPackage;
    }

    public Object getDeploymentDescriptor(AbstractArchive archive) throws IOException, JAXBException {
        URL url = archive.getEntryURL(entryName);
        if (url == null) {
            return null;
        }
        Unmarshaller unmarshaller = JAXBContextFactory.getContext(bindingPackage).createUnmarshaller();
        InputStream in = url.openStream();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLFilterImpl filter = new XMLFilterImpl(factory.newSAXParser().getXMLReader()) {
                private String map(String uri) {
                    return bindingPackage.endsWith(".j2ee") ? JAVAEE_NS : uri;
                }

                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                    super.startElement(map(uri), localName, qName, atts);
                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(map(uri), localName, qName);
                }
            };
            InputSource source = new InputSource(in);
            source.setSystemId(url.toString());
            Object result = unmarshaller.unmarshal(new SAXSource(filter, source));
            return result instanceof JAXBElement ? ((JAXBElement<?>) result).getValue() : result;
        } catch (Exception e) {
            throw new JAXBException("cannot read " + entryName + ": " + e, e);
        } finally {
            in.close();
        }
    }

    /** Writes the descriptor into the module folder, formatted. */
    public void marshalDescriptor(JAXBElement<?> descriptor, AbstractArchive archive) throws JAXBException {
        Marshaller marshaller = JAXBContextFactory.getContext(bindingPackage).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(descriptor, new File(archive.getArchiveUri(), entryName));
    }

    public DescriptorBinder getDeploymentDescriptorWithBinder(AbstractArchive archive) throws IOException, JAXBException {
        return new DescriptorBinder(getDeploymentDescriptor(archive));
    }
}
