// Stand-in for the host server's binding of the http-publish settings of jeus-webservices-dd.xml.
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlElement;

public class HttpPublishType {

    @XmlElement(name = "server-url")
    private String serverUrl;
    @XmlElement(name = "secure-server-url")
    private String secureServerUrl;

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSecureServerUrl() {
        return secureServerUrl;
    }
}
