// Stand-in for the host server's binding of a Java EE descriptor element holding true or false.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlValue;

public class TrueFalseType {

    @XmlValue
    private boolean value;

    public boolean isValue() {
        return value;
    }
}
