// Stand-in for the host server's binding of an EJB module's jeus-ejb-dd.xml: the service-clients of
// each bean's service-refs.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import jeus.xml.binding.util.JeusBindingInterface;

public class JeusEjbDdType implements JeusBindingInterface {

    @XmlElement(name = "jeus-bean")
    private List<JeusBeanType> jeusBean = new ArrayList<JeusBeanType>();

    public List<JeusBeanType> getJeusBean() {
        return jeusBean;
    }
}
