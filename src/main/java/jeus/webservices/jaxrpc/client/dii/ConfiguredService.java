/*
 * Reads the WSDL once, in the constructor, and then serves createCall and both getPort forms from
 * that configuration. A read failure is not thrown: it is stored, no port is added, and callers
 * are expected to check getServiceException.
 */
package jeus.webservices.jaxrpc.client.dii;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

import com.sun.xml.rpc.client.dii.ConfiguredCall;
import com.sun.xml.rpc.client.dii.DynamicProxyBuilder;
import com.sun.xml.rpc.client.dii.PortInfo;
import com.sun.xml.rpc.client.dii.ServiceInfoBuilder;

import jeus.webservices.jaxrpc.client.BasicService;

/**
 * A service configured from its WSDL: its ports, DII calls for their operations, and dynamic
 * proxies for their interfaces. A failure to read the WSDL is kept in getServiceException().
 */
public class ConfiguredService extends BasicService {

    private ServiceException serviceException;

    public ConfiguredService(QName name, URL wsdlDocumentLocation) {
        // The superclass starts with no ports; they are added only after the WSDL has been read.
        super(name, new QName[0], createStandardTypeMappingRegistry(), wsdlDocumentLocation);
        try {
            configuration = new ServiceInfoBuilder(wsdlDocumentLocation.toExternalForm(), name).buildServiceInfo();
            for (Iterator ports = configuration.getPortNames(); ports.hasNext();) {
                addPort((QName) ports.next());
            }
        } catch (ServiceException e) {
            serviceException = e;
        }
    }

    public ServiceException getServiceException() {
        return serviceException;
    }

    /** A call configured from the WSDL for the operation of the port. */
    @Override
    public Call createCall(QName portName, QName operationName) throws ServiceException {
        getPortInfo(portName);
        ConfiguredCall call = new ConfiguredCall(internalTypeRegistry, _getHandlerRegistry(), configuration);
        call.setPortName(portName);
        call.setOperationName(operationName);
        return call;
    }

    @Override
    public Remote getPort(Class portInterface) throws ServiceException {
        QName portName = getWSDLPortForInterface(portInterface);
        if (portName == null) {
            // When no port is mapped to the interface, the first port whose portType local name
            // equals the interface's simple name is taken; for interface pkg.Hello that is a
            // portType named Hello. The portName test in the condition ends the scan at the first
            // match.
            for (Iterator names = configuration.getPortNames(); names.hasNext() && portName == null;) {
                QName candidate = (QName) names.next();
                if (getPortInfo(candidate).getPortTypeName().getLocalPart().equals(portInterface.getSimpleName())) {
                    portName = candidate;
                }
            }
        }
        if (portName == null) {
            throw new ServiceException("no port of " + name + " has the interface " + portInterface.getName());
        }
        return getPort(portName, portInterface);
    }

    @Override
    public Remote getPort(QName portName, Class portInterface) throws ServiceException {
        PortInfo portInfo = getPortInfo(portName);
        Remote port = new DynamicProxyBuilder(internalTypeRegistry, _getHandlerRegistry(), configuration)
                .buildDynamicProxyFor(portInfo, portInterface);
        // The stub properties configured for this port are applied to the new proxy before it is
        // returned.
        configureStubProperties((javax.xml.rpc.Stub) port, portName);
        return port;
    }
}
