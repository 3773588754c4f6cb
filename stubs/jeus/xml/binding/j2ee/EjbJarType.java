// Stand-in for the host server's binding of ejb-jar.xml: its session beans and their service-refs.
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class EjbJarType {

    @XmlElementWrapper(name = "enterprise-beans")
    @XmlElement(name = "session")
    private java.util.List<Session> session = new java.util.ArrayList<Session>();

    public java.util.List<Session> getSession() {
        return session;
    }

    public static class Session {
        @XmlElement(name = "ejb-name")
        public java.lang.String ejbName;
        @XmlElement(name = "service-ref")
        public java.util.List<ServiceRefType> serviceRef = new java.util.ArrayList<ServiceRefType>();
    }
}
