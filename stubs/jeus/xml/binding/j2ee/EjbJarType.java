// Stand-in for the host server's binding of ejb-jar.xml: its session beans and their service-refs.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class EjbJarType {

    @XmlElementWrapper(name = "enterprise-beans")
    @XmlElement(name = "session")
    private List<Session> session = new ArrayList<Session>();

    public List<Session> getSession() {
        return session;
    }

    public static class Session {
        @XmlElement(name = "ejb-name")
        public java.lang.String ejbName;
        @XmlElement(name = "service-ref")
        public List<ServiceRefType> serviceRef = new ArrayList<ServiceRefType>();
    }
}
