package jeus.webservices.ws4ee12.descriptor;

import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * A service reference as its two descriptors declare it: the standard service-ref and the jeus
 * service-client. Either may be null.
 */
public class ServiceRefPair {

    private final ServiceRefType stdDd;
    private final ServiceClientType extDd;

    public ServiceRefPair(ServiceRefType stdDd, ServiceClientType extDd) {
        this.stdDd = stdDd;
        this.extDd = extDd;
    }

    public ServiceRefType getStdDd() {
        return stdDd;
    }

    public ServiceClientType getExtDd() {
        return extDd;
    }
}
