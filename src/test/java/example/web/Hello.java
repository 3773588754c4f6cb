/*
 * The endpoint interface of the greeting services in the web namespace.
 */
package example.web;

import javax.jws.WebService;

@WebService(targetNamespace = "http://example/web")
public interface Hello {

    String sayHello(String name);
}
