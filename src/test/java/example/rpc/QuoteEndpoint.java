/*
 * An rpc/literal JAX-WS endpoint named Quote that answers every symbol with the fixed price 42.
 * For example, AX gives AX=42.
 */
package example.rpc;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** A JAX-WS rpc/literal endpoint that JAX-RPC clients call. */
@SOAPBinding(style = SOAPBinding.Style.RPC)
@WebService(name = "Quote", targetNamespace = "http://example/rpc", serviceName = "QuoteService", portName = "QuotePort")
public class QuoteEndpoint {

    /**
     * The part name symbol is the one that JAX-RPC callers add as their parameter.
     */
    public String getQuote(@WebParam(name = "symbol") String symbol) {
        return symbol + "=42";
    }
}
