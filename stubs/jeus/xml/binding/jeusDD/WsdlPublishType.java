// Stand-in for the host server's binding of the wsdl-publish settings of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class WsdlPublishType {

    @XmlElement(name = "file-publish")
    private FilePublishType filePublish;
    @XmlElement(name = "http-publish")
    private HttpPublishType httpPublish;

    public FilePublishType getFilePublish() {
        return filePublish;
    }

    public HttpPublishType getHttpPublish() {
        return httpPublish;
    }
}
