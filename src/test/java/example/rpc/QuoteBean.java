package example.rpc;

import jeus.webservices.spi.EWSProviderImpl;

/** The stateless bean of the JAX-RPC EJB endpoint of the quote port; it reports whether the provider gave it the call's SOAP message. */
public class QuoteBean implements Quote {

    public String getQuote(String symbol) {
        return symbol + "=9" + (new EWSProviderImpl().getSOAPMessage() != null ? " with message" : "");
    }
}
