// Stand-in for the host server's pairing of a service-ref with its service-client entry of the jeus DD.
package jeus.xml.binding.webservicesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

public class ServiceRefPair {

    private final ServiceRefType stdRef;
    private final ServiceClientType extRef;
    private String serviceImplClass;

    public ServiceRefPair(ServiceRefType stdRef, ServiceClientType extRef) {
        this.stdRef = stdRef;
        this.extRef = extRef;
    }

    public ServiceRefType getStdRef() {
        return stdRef;
    }

    public ServiceClientType getExtRef() {
        return extRef;
    }

    public String getWsdlOverride() {
        return extRef == null ? null : extRef.getWsdlOverride();
    }

    public String getWsdlFile() {
        return stdRef.getWsdlFile() == null ? null : stdRef.getWsdlFile().getValue();
    }

    public String getJaxrpcMappingFile() {
        return stdRef.getJaxrpcMappingFile() == null ? null : stdRef.getJaxrpcMappingFile().getValue();
    }

    public QName getServiceQName() {
        if (extRef != null && extRef.getServiceQname() != null) {
            return extRef.getServiceQname();
        }
        return stdRef.getServiceQname() == null ? null : stdRef.getServiceQname().getValue();
    }

    public String getServiceImplClass() {
        return serviceImplClass;
    }

    public void setServiceImplClass(String serviceImplClass) {
        this.serviceImplClass = serviceImplClass;
    }

    public List<PortComponentRefPair> getPortComponentRefPairs() {
        List<PortComponentRefPair> pairs = new ArrayList<PortComponentRefPair>();
        for (PortComponentRefType portComponentRef : stdRef.getPortComponentRef()) {
            pairs.add(new PortComponentRefPair(portComponentRef));
        }
        return pairs;
    }

    /** The port-infos of the service-client, which the client runtime reads. */
    public List<PortInfoType> getPortInfoList() {
        return extRef == null ? Collections.<PortInfoType>emptyList() : extRef.getPortInfo();
    }
}
