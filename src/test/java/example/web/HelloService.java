/*
 * Greets by prefixing Hello and a space to the name. For example, Bob gives Hello Bob.
 */
package example.web;

import javax.jws.WebService;

@WebService(endpointInterface = "example.web.Hello", targetNamespace = "http://example/web",
        serviceName = "HelloService", portName = "HelloPort")
public class HelloService implements Hello {

    public String sayHello(String name) {
        return "Hello " + name;
    }
}
