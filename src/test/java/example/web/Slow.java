/*
 * The endpoint interface of a call that sleeps for the given milliseconds.
 */
package example.web;

import javax.jws.WebService;

@WebService(targetNamespace = "http://example/web")
public interface Slow {

    String sleep(int millis);
}
