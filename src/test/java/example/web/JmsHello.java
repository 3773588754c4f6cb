/*
 * An endpoint interface with a request-response greeting and a one-way note.
 */
package example.web;

import javax.jws.Oneway;
import javax.jws.WebService;

@WebService(targetNamespace = "http://example/web")
public interface JmsHello {

    String sayHello(String name);

    @Oneway
    void record(String note);
}
