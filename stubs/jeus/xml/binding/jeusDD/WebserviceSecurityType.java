// Stand-in for the host server's binding of the WS-Security settings of a client port.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

public class WebserviceSecurityType implements Serializable {
}
