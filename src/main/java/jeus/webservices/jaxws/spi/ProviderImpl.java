package jeus.webservices.jaxws.spi;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.spi.ServiceDelegate;

/**
 * The JAX-WS provider of the server: Services are created through {@link WSServiceDelegate}, which
 * applies the service reference being resolved to the ports it makes.
 */
public class ProviderImpl extends com.sun.xml.ws.spi.ProviderImpl {

    @Override
    public ServiceDelegate createServiceDelegate(URL wsdlDocumentLocation, QName serviceName,
            @SuppressWarnings("rawtypes") Class serviceClass) {
        WSServiceDelegate delegate = new WSServiceDelegate();
        delegate.setServiceDelegate(super.createServiceDelegate(wsdlDocumentLocation, serviceName, serviceClass));
        return delegate;
    }

    @Override
    public ServiceDelegate createServiceDelegate(URL wsdlDocumentLocation, QName serviceName,
            @SuppressWarnings("rawtypes") Class serviceClass, WebServiceFeature... features) {
        WSServiceDelegate delegate = new WSServiceDelegate();
        delegate.setServiceDelegate(super.createServiceDelegate(wsdlDocumentLocation, serviceName, serviceClass, features));
        return delegate;
    }
}
