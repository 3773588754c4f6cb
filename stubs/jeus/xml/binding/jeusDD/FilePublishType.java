// Stand-in for the host server's binding of the file-publish settings of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class FilePublishType extends HttpPublishType {

    @XmlElement(name = "publish-path")
    private String publishPath;

    public String getPublishPath() {
        return publishPath;
    }
}
