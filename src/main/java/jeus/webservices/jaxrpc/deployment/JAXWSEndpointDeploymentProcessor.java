/*
 * Endpoint deployment processor for one endpoint whose bean name and class are fixed at
 * construction. Processing ignores the descriptor binder and yields a list with exactly one
 * adapter, built from the stored name and class with no service QName. The URL pattern depends
 * only on the bean name, and publishing WSDL files does nothing here.
 */
package jeus.webservices.jaxrpc.deployment;

import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.transport.http.DeploymentDescriptorParser;
import com.sun.xml.ws.transport.http.ResourceLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.deploy.JeusDeploymentException;
import jeus.webservices.jaxws.deployment.EndpointDeploymentProcessor;
import jeus.webservices.jaxws.wsee12.PortComponentInfo;
import jeus.xml.binding.DescriptorBinder;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;

public class JAXWSEndpointDeploymentProcessor<A> extends EndpointDeploymentProcessor<A> {
    private String beanName;
    private Class<?> endpointClass;

    public JAXWSEndpointDeploymentProcessor(ClassLoader classLoader, ResourceLoader loader,
                                            Container container, DeploymentDescriptorParser.AdapterFactory<A> adapterFactory,
                                            String beanName, Class<?> endpointClass) throws MalformedURLException {
        super(classLoader, loader, container, adapterFactory);
        this.beanName = beanName;
        this.endpointClass = endpointClass;
    }

    /**
     * Always returns a one-element list; the descriptor binder is not read.
     */
    @Override
    public List<A> process(DescriptorBinder descriptorBinder, JeusWebservicesDdType jeusWebservicesDD)
            throws JeusDeploymentException, IOException {
        List<A> adapters = new ArrayList<A>();

        adapters.add(createAdapter(beanName, endpointClass, null, jeusWebservicesDD));

        return adapters;
    }

    /**
     * The implementor class and service QName do not affect the result; bean name "CalcBean" gives
     * "/CalcBean".
     */
    @Override
    protected String makeURLPattern(String beanName, Class<?> implementorClass, QName serviceQName) {
        return "/" + beanName;
    }

    @Override
    protected void publishWSDLFiles(String urlPattern, JeusWebservicesDdType jeusWebservicesDD, PortComponentInfo portComponentInfo)
            throws IOException {

    }
}
