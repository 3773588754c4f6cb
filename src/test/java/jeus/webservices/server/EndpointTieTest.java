/*
 * Checks a generated Axis tie without any HTTP layer: call hands a SOAP request straight to the
 * tie's own AxisEngine under the tie's service name, and the test reads the response text. After
 * one successful add, the tie is destroyed and a fresh tie is initialised and destroyed on the
 * same path, so init must succeed again once destroy has run.
 */
package jeus.webservices.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.axis.AxisEngine;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.junit.jupiter.api.Test;

import example.axis.CalculatorTie;

public class EndpointTieTest {

    /**
     * RPC-encoded call of add with a=2 and b=3 as xsd:int, so a working endpoint answers 5.
     */
    public static final String ADD = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<soapenv:Body><ns:add xmlns:ns='http://example/axis' soapenv:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"
            + "<a xsi:type='xsd:int'>2</a><b xsi:type='xsd:int'>3</b></ns:add></soapenv:Body></soapenv:Envelope>";

    static String call(EndpointTie tie, String request) throws Exception {
        AxisEngine engine = tie.getEngine();
        MessageContext context = new MessageContext(engine);
        context.setRequestMessage(new Message(request));
        context.setTargetService(tie.getServiceName());
        engine.invoke(context);
        return context.getResponseMessage().getSOAPPartAsString();
    }

    @Test
    void initialisedTieServesItsService() throws Exception {
        CalculatorTie tie = new CalculatorTie(null, "CalculatorComponent");
        tie.init("/app/Calculator");
        // Points the CalculatorService of the engine's configuration at the implementation class
        // before the first call.
        tie.getEngine().getConfig().getService(new javax.xml.namespace.QName("CalculatorService"))
                .setOption("className", "example.axis.Calculator");
        String answer = call(tie, ADD);
        assertTrue(answer.contains(">5</addReturn>"), answer);

        tie.destroy();
        CalculatorTie again = new CalculatorTie(null, "CalculatorComponent");
        again.init("/app/Calculator");
        again.destroy();
    }
}
