// Stand-in for the host server's JAXB bindings of its own descriptors (no namespace).
@XmlAccessorType(XmlAccessType.FIELD)
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
