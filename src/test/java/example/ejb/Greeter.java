/*
 * The endpoint interface that GreeterBean exposes in the ejb namespace.
 */
package example.ejb;

import javax.jws.WebService;

@WebService(targetNamespace = "http://example/ejb")
public interface Greeter {

    String greet(String name);
}
