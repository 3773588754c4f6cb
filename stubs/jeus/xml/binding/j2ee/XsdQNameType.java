// Stand-in for the host server's binding of a Java EE descriptor element holding a QName.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

public class XsdQNameType {

    @XmlValue
    private QName value;

    public QName getValue() {
        return value;
    }
}
