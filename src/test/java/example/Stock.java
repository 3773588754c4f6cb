/*
 * A JAX-WS endpoint whose quote is the symbol's length times 1.5.
 */
package example;

import javax.jws.WebService;

@WebService
public class Stock {

    public double getQuote(String symbol) {
        return symbol.length() * 1.5;
    }
}
