// Stand-in for the host server's binding of a Java EE descriptor's name/value parameter.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlElement;

public class ParamValueType {

    @XmlElement(name = "param-name")
    private String paramName;
    @XmlElement(name = "param-value")
    private XsdStringType paramValue;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public XsdStringType getParamValue() {
        return paramValue;
    }

    public void setParamValue(XsdStringType paramValue) {
        this.paramValue = paramValue;
    }
}
