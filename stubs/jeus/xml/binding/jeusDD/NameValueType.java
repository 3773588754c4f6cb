// Stand-in for the host server's binding of a name/value property of the jeus descriptors.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

public class NameValueType implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
