// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: an embedded key.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class EmbeddedKeyType implements Serializable {

    @XmlElement(name = "embedded-key-callback-class")
    private String embeddedKeyCallbackClass;
    @XmlElement(name = "key-name")
    private String keyName;

    public String getEmbeddedKeyCallbackClass() {
        return embeddedKeyCallbackClass;
    }

    public String getKeyName() {
        return keyName;
    }
}
