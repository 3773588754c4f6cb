package example.web;

import javax.jws.WebService;

import jeus.webservices.jaxws.api.JMSWebService;

@JMSWebService(connectionFactory = "jms/wsConnectionFactory", destination = "jms/wsRequests")
@WebService(endpointInterface = "example.web.Hello", targetNamespace = "http://example/web",
        serviceName = "JmsHelloService", portName = "HelloPort")
public class JmsHelloService implements Hello {

    public String sayHello(String name) {
        return "Hello " + name;
    }
}
