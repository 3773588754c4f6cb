package example.rpc;

/** The JAX-RPC view of the clerk port: the quote operation, behind a username token. */
public interface Clerk extends Quote {

    /** The clerk's servlet endpoint class; it answers as the quote servant. */
    class Servant extends QuoteServant implements Clerk {
    }
}
