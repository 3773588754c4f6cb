package example.ejb;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

import jeus.webservices.annotation.EndpointDescription;
import jeus.webservices.jaxws.api.JMSWebService;

/** A stateless bean that is a JAX-WS endpoint over HTTP and JMS; it reports whether it was given its WebServiceContext. */
@Stateless
@WebService(endpointInterface = "example.ejb.Greeter", targetNamespace = "http://example/ejb",
        serviceName = "GreeterService", portName = "GreeterPort")
@EndpointDescription(contextPath = "ejbCtx", endpointUrl = "/Greeter")
@JMSWebService(connectionFactory = "jms/wsConnectionFactory", destination = "jms/wsRequests")
public class GreeterBean implements Greeter {

    @Resource
    private WebServiceContext context;

    public String greet(String name) {
        return "Hi " + name + (context != null && context.getMessageContext() != null ? " in context" : "");
    }
}
