// Stand-in for the host server's binding of the enumerated tokens of the WS-Security settings
// (password type, key identifier, algorithm): the token as written.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlValue;

public class TokenType implements Serializable {

    @XmlValue
    private String value;

    public String value() {
        return value == null ? null : value.trim();
    }
}
