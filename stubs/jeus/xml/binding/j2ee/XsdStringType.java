// Stand-in for the host server's binding of a Java EE descriptor element holding text.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlValue;

public class XsdStringType {

    @XmlValue
    private String value;

    public String getValue() {
        return value == null ? null : value.trim();
    }
}
