package jeus.webservices.jaxws.wsee12;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.BindingProvider;

import jeus.util.logging.JeusLogger;
import jeus.xml.binding.j2ee.PortComponentRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.NameValueType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * The registry of the port components deployed in this server, by port component name, so that
 * clients in the same server can be linked to them.
 */
public class PortComponentLinker {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(PortComponentLinker.class.getName());

    private static final PortComponentLinker registry = new PortComponentLinker();

    private final Map<String, PortComponentInfo> services = new ConcurrentHashMap<String, PortComponentInfo>();

    public static PortComponentLinker getRegistry() {
        return registry;
    }

    /** A later registration of the same name replaces the earlier one. */
    public void registerService(PortComponentInfo portComponentInfo) {
        services.put(portComponentInfo.getPortComponentName(), portComponentInfo);
    }

    /**
     * Resolves each port-component-link of the service-ref to the address of the port component
     * deployed under that name, and records it in the client DD: the endpoint address stub
     * property and the WSDL port of the port-info of that service endpoint interface (added when
     * the client DD has none). An address already given is kept; an unknown link is logged and
     * left unresolved.
     */
    public static void processPortComponentLink(ServiceClientType extRef, ServiceRefType stdRef) {
        if (extRef == null || stdRef == null) {
            return;
        }
        for (PortComponentRefType portComponentRef : stdRef.getPortComponentRef()) {
            if (portComponentRef.getPortComponentLink() == null || portComponentRef.getServiceEndpointInterface() == null) {
                continue;
            }
            String link = portComponentRef.getPortComponentLink().getValue();
            String sei = portComponentRef.getServiceEndpointInterface().getValue();
            PortComponentInfo linked = registry.services.get(link);
            if (linked == null) {
                logger.warning("PortComponentLinker#processPortComponentLink: no port component named '" + link
                        + "' is deployed; " + sei + " keeps its address");
                continue;
            }
            PortInfoType portInfo = null;
            for (PortInfoType candidate : extRef.getPortInfo()) {
                if (sei.equals(candidate.getServiceEndpointInterface())) {
                    portInfo = candidate;
                }
            }
            if (portInfo == null) {
                portInfo = new PortInfoType();
                portInfo.setServiceEndpointInterface(sei);
                extRef.getPortInfo().add(portInfo);
            }
            boolean isExisting = false;
            for (NameValueType property : portInfo.getStubProperty()) {
                isExisting |= BindingProvider.ENDPOINT_ADDRESS_PROPERTY.equals(property.getName());
            }
            if (!isExisting) {
                portInfo.setWsdlPort(linked.getPortName());
                NameValueType address = new NameValueType();
                address.setName(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
                address.setValue(linked.getAddress());
                portInfo.getStubProperty().add(address);
                logger.info("PortComponentLinker#processPortComponentLink: portComponentLink=" + link
                        + ", linked endpointAddress=" + linked.getAddress());
            }
        }
    }
}
