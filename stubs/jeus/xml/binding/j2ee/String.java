// Stand-in for the host server's binding of the Java EE descriptors' string type (a class named String
// in this package: every other file here writes java.lang.String in full).
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlValue;

public class String {

    @XmlValue
    private java.lang.String value;

    public java.lang.String getValue() {
        return value == null ? null : value.trim();
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
