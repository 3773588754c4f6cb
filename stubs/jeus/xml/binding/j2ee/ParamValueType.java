// Stand-in for the host server's binding of a Java EE descriptor's name/value parameter.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlElement;

public class ParamValueType {

    @XmlElement(name = "param-name")
    private String paramName;
    @XmlElement(name = "param-value")
    private String paramValue;

    public String getParamName() {
        return paramName == null ? null : paramName.trim();
    }

    public String getParamValue() {
        return paramValue == null ? null : paramValue.trim();
    }
}
