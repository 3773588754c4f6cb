// Stand-in for the host server's binding of the WS-Security settings of jeus-webservices-dd.xml and the client DD: the signatures.
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class SignatureInfosType implements Serializable {

    @XmlElement(name = "signature-info")
    private List<SignatureInfoType> signatureInfo = new ArrayList<SignatureInfoType>();

    public List<SignatureInfoType> getSignatureInfo() {
        return signatureInfo;
    }
}
