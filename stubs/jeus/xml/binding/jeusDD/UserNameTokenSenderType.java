// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: a username token.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class UserNameTokenSenderType implements Serializable {

    @XmlElement(name = "password-type")
    private TokenType passwordType;
    @XmlElement(name = "user-token-elements")
    private String userTokenElements;

    public TokenType getPasswordType() {
        return passwordType;
    }

    public String getUserTokenElements() {
        return userTokenElements;
    }
}
