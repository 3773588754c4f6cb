/*
 * The Hello service, served at the endpoint URL described, with the behaviour it inherits from
 * HelloService.
 */
package example.web;

import javax.jws.WebService;

import jeus.webservices.annotation.EndpointDescription;

@EndpointDescription(endpointUrl = "described")
@WebService(endpointInterface = "example.web.Hello", targetNamespace = "http://example/web")
public class DescribedService extends HelloService {
}
