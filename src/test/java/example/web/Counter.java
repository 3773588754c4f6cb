package example.web;

import javax.jws.WebService;

@WebService(targetNamespace = "http://example/web")
public interface Counter {

    /** @return the number of the endpoint instance that answers */
    int instance();
}
