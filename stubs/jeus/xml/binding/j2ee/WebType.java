// Stand-in for the host server's binding of a web module of application.xml.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlElement;

public class WebType {

    @XmlElement(name = "web-uri")
    private XsdStringType webUri;
    @XmlElement(name = "context-root")
    private XsdStringType contextRoot;

    public XsdStringType getWebUri() {
        return webUri;
    }

    public XsdStringType getContextRoot() {
        return contextRoot;
    }
}
