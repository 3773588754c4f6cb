// Stand-in for the host server's pairing of a service-ref with its service-client entry of the jeus DD.
package jeus.xml.binding.webservicesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.NameValue;
import jeus.webservices.descriptor.jeusdd.client.PortInfo;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.naming.ServiceReference;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.NameValueType;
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

    /** The pairs of the module's service-refs with the service-clients of the same name (or none). */
    public static List<ServiceRefPair> makePairList(List<ServiceRefType> serviceRefs, JeusWebservicesClientDdType clientDd) {
        List<ServiceRefPair> pairs = new ArrayList<ServiceRefPair>();
        for (ServiceRefType serviceRef : serviceRefs) {
            ServiceClientType match = null;
            for (int i = 0; clientDd != null && i < clientDd.getServiceClient().size(); i++) {
                if (serviceRef.getServiceRefName().getValue().equals(clientDd.getServiceClient().get(i).getServiceRefName())) {
                    match = clientDd.getServiceClient().get(i);
                }
            }
            pairs.add(new ServiceRefPair(serviceRef, match));
        }
        return pairs;
    }

    public static List<ServiceRefPair> makePairList(ApplicationClientType applicationClient, JeusWebservicesClientDdType clientDd) {
        return makePairList(applicationClient.getServiceRef(), clientDd);
    }

    public static List<ServiceRefPair> makePairList(AbstractArchive archive, WebAppType webApp, ContextType webExtDD) {
        return makePairList(webApp.getServiceRef(), webExtDD.getServiceRef());
    }

    public String getServiceRefName() {
        return stdRef.getServiceRefName().getValue();
    }

    /** The reference bound in JNDI for the service-ref, carrying its client runtime descriptors. */
    public ServiceReference getServiceReference() {
        ServiceRef ref = new ServiceRef();
        ref.setServiceRefName(getServiceRefName());
        ref.setServiceInterface(stdRef.getServiceInterface() == null ? "javax.xml.rpc.Service" : stdRef.getServiceInterface().getValue());
        ref.setWsdlFile(getWsdlFile());
        ref.setJaxrpcMappingFile(getJaxrpcMappingFile());
        ref.setServiceQName(stdRef.getServiceQname() == null ? null : stdRef.getServiceQname().getValue());
        for (PortComponentRefPair portComponentRef : getPortComponentRefPairs()) {
            ref.getPortComponentRefs().add(portComponentRef.getStdDD());
        }
        ServiceClient client = null;
        if (extRef != null) {
            client = new ServiceClient();
            client.setServiceRefName(extRef.getServiceRefName());
            client.setServiceImplClass(serviceImplClass);
            client.setWsdlOverride(extRef.getWsdlOverride());
            client.setServiceQName(extRef.getServiceQname());
            for (PortInfoType portInfoType : extRef.getPortInfo()) {
                PortInfo portInfo = new PortInfo();
                portInfo.setServiceEndpointInterface(portInfoType.getServiceEndpointInterface());
                portInfo.setWsdlPort(portInfoType.getWsdlPort());
                for (NameValueType property : portInfoType.getStubProperty()) {
                    portInfo.getStubProperties().add(new NameValue(property.getName(), property.getValue()));
                }
                client.getPortInfoList().add(portInfo);
            }
        }
        try {
            return new ServiceReference(ref, client);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
