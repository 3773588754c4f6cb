/*
 * Tests how standard service-ref and vendor service-client descriptors shape JAX-WS clients of a
 * Hello endpoint that is deployed once for the whole class. deploy starts the engine by annotation
 * scanning before any test, and undeploy stops it after the last one; wsdl() builds the WSDL URL
 * from the running engine. serviceRef and serviceClient unmarshal small descriptor fragments
 * through read. The tests pass them to ServiceRefDescUtil, to a JNDI Reference resolved by
 * JaxWsServiceReferenceFactory, or to PortComponentLinker.
 */
package jeus.webservices.ws4ee12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.InitialContext;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import example.web.Hello;
import example.web.HelloService;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;
import jeus.webservices.jaxws.wsee12.PortComponentLinker;
import jeus.webservices.ws4ee12.descriptor.ServiceRefDescUtil;
import jeus.webservices.ws4ee12.descriptor.ServiceRefPair;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.NameValueType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.util.JAXBContextFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ServiceRefClientTest {

    private static final String NS = "http://example/web";
    private static final QName SERVICE = new QName(NS, "HelloService");

    /**
     * Static and shared by every test; set once in deploy.
     */
    private static Path module;
    private static WebEngine engine;

    @BeforeAll
    static void deploy() throws Exception {
        module = Files.createTempDirectory("hello-web");
        engine = WebModuleDeployer.deployScanned(module, Hello.class, HelloService.class);
    }

    @AfterAll
    static void undeploy() throws Exception {
        engine.stop();
    }

    private static URL wsdl() throws Exception {
        return new URL(WebModuleDeployer.base(engine) + "/HelloService?wsdl");
    }

    public static <T> T read(String bindingPackage, String xml, Class<T> type) throws Exception {
        // Unmarshals xml as the given declared type, so the fragment's root element does not have
        // to be a registered global element.
        Unmarshaller unmarshaller = JAXBContextFactory.getContext(bindingPackage).createUnmarshaller();
        return unmarshaller.unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }

    private static ServiceRefType serviceRef(String link) throws Exception {
        // link goes inside port-component-ref after enable-mtom; callers pass an empty string for
        // no link, or a port-component-link element.
        return read("jeus.xml.binding.j2ee", "<service-ref xmlns='http://java.sun.com/xml/ns/javaee' xmlns:h='" + NS + "'>"
                + "<service-ref-name>service/hello</service-ref-name><service-qname>h:HelloService</service-qname>"
                + "<port-component-ref><service-endpoint-interface>example.web.Hello</service-endpoint-interface>"
                + "<enable-mtom>true</enable-mtom>" + link + "</port-component-ref></service-ref>", ServiceRefType.class);
    }

    private static ServiceClientType serviceClient() throws Exception {
        // Sets one stub property, example.trace=on, on the Hello port-info; the tests check that
        // it reaches the port's request context.
        return read("jeus.xml.binding.jeusDD", "<service-client><service-ref-name>service/hello</service-ref-name>"
                + "<port-info><service-endpoint-interface>example.web.Hello</service-endpoint-interface>"
                + "<stub-property><name>example.trace</name><value>on</value></stub-property>"
                + "</port-info></service-client>", ServiceClientType.class);
    }

    @Test
    void providerAppliesTheServiceRefToItsPorts() throws Exception {
        ServiceRefDescUtil descUtil = new ServiceRefDescUtil();
        // preServiceCreate comes before Service.create and postServiceCreate after it, so the
        // descriptor pair applies to the service created between them.
        descUtil.preServiceCreate(new ServiceRefPair(serviceRef(""), serviceClient()));
        Service service = Service.create(wsdl(), SERVICE);
        descUtil.postServiceCreate();

        Hello port = service.getPort(new QName(NS, "HelloPort"), Hello.class);
        assertEquals("on", ((BindingProvider) port).getRequestContext().get("example.trace"));
        // enable-mtom in the standard descriptor turns MTOM on for the port's SOAP binding.
        assertTrue(((SOAPBinding) ((BindingProvider) port).getBinding()).isMTOMEnabled());
        assertEquals("Hello mtom", port.sayHello("mtom"));
    }

    /** Binds the host's reference of the given type, WSDL location and client DD, and looks it up. */
    private static Object lookup(String type, String wsdlLocation, ServiceClientType client) throws Exception {
        // The reference names JaxWsServiceReferenceFactory as its object factory, so the lookup
        // returns the factory's product rather than the Reference itself.
        Reference reference = new Reference(Service.class.getName(), JaxWsServiceReferenceFactory.class.getName(), null);
        reference.add(new StringRefAddr("type", type));
        reference.add(new StringRefAddr("declaringClass", ServiceRefClientTest.class.getName()));
        reference.add(new StringRefAddr("wsdlLocation", wsdlLocation));
        reference.add(new StringRefAddr("archiveUri", module.toString()));
        // The descriptor objects go in as RefAddr contents through content, because StringRefAddr
        // holds only strings; the handler resolver is null.
        reference.add(content("serviceExtDd", client));
        reference.add(content("serviceStdDd", serviceRef("")));
        reference.add(content("handlerResolver", null));
        // rebind replaces any earlier binding, so the two lookups in one test can reuse the same
        // name.
        new InitialContext().rebind("java:comp/env/service/hello", reference);
        return new InitialContext().lookup("java:comp/env/service/hello");
    }

    @Test
    void lookupOfTheHostsReferenceGivesAWorkingPort() throws Exception {
        // With the SEI as type, the lookup returns a port that carries the client descriptor's
        // stub property in its request context.
        Hello port = (Hello) lookup(Hello.class.getName(), wsdl().toString(), serviceClient());
        assertEquals("Hello lookup", port.sayHello("lookup"));
        assertEquals("on", ((BindingProvider) port).getRequestContext().get("example.trace"));

        // no WSDL anywhere: a plain Service of the descriptor's service-qname
        assertEquals(SERVICE, ((Service) lookup(Service.class.getName(), null, null)).getServiceName());
    }

    private static RefAddr content(String type, final Object content) {
        // An anonymous RefAddr whose content can be any object, here JAXB descriptor objects or
        // null.
        return new RefAddr(type) {
            public Object getContent() {
                return content;
            }
        };
    }

    @Test
    void portComponentLinkResolvesToTheDeployedAddress() throws Exception {
        ServiceClientType client = serviceClient();
        // The link names the deployed HelloService, so the linker appends an endpoint-address stub
        // property after example.trace and sets the wsdl-port to HelloPort.
        PortComponentLinker.processPortComponentLink(client,
                serviceRef("<port-component-link>HelloService</port-component-link>"));
        NameValueType address = client.getPortInfo().get(0).getStubProperty().get(1);
        assertEquals(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address.getName());
        assertTrue(address.getValue().endsWith("/app/HelloService"), address.getValue());
        assertEquals(new QName(NS, "HelloPort"), client.getPortInfo().get(0).getWsdlPort());

        ServiceClientType unknown = serviceClient();
        // A link to an unknown component leaves the port-info unchanged, with its single original
        // stub property.
        PortComponentLinker.processPortComponentLink(unknown, serviceRef("<port-component-link>Nowhere</port-component-link>"));
        assertEquals(1, unknown.getPortInfo().get(0).getStubProperty().size());
    }
}
