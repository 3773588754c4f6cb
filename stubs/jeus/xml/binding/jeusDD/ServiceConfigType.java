// Stand-in for the host server's binding of a service-config: a service described by its Java interface.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class ServiceConfigType {

    private String name;
    @XmlElement(name = "target-namespace")
    private String targetNamespace;
    @XmlElement(name = "type-namespace")
    private String typeNamespace;
    @XmlElement(name = "package-name")
    private String packageName;
    @XmlElement(name = "interface-name")
    private String interfaceName;
    @XmlElement(name = "servant-name")
    private String servantName;

    public String getName() {
        return name;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public String getTypeNamespace() {
        return typeNamespace;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getServantName() {
        return servantName;
    }
}
