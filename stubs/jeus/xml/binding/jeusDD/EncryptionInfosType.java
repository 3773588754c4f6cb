// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: the encryptions.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class EncryptionInfosType implements Serializable {

    @XmlElement(name = "encryption-info")
    private List<EncryptionInfoType> encryptionInfo = new ArrayList<EncryptionInfoType>();

    public List<EncryptionInfoType> getEncryptionInfo() {
        return encryptionInfo;
    }
}
