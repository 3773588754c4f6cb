package example.rpc;

/** The implementation class of the JAX-RPC servlet endpoint of the quote port. */
public class QuoteServant implements Quote {

    public String getQuote(String symbol) {
        return symbol + "=7";
    }
}
