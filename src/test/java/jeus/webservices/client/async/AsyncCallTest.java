/*
 * Deploys the rpc/literal QuoteEndpoint in a web engine over a temporary folder and calls it
 * through AsyncCall with an Axis Call. It checks that a normal answer and a fault each reach the
 * completion callback as the same result object that invoke returned. The engine is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package jeus.webservices.client.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.junit.jupiter.api.Test;

import example.rpc.QuoteEndpoint;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.client.async.impl.AsyncCall;
import jeus.webservices.client.async.impl.AsyncResult;
import jeus.webservices.jaxws.transport.http.servlet.WebModuleDeployer;

class AsyncCallTest {

    /**
     * Builds a fresh rpc/literal call to QuoteService under the engine's base address for the
     * named operation. Each invocation gets its own Call.
     */
    private static Call call(WebEngine engine, String operation) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(WebModuleDeployer.base(engine) + "/QuoteService");
        call.setOperationName(new QName("http://example/rpc", operation));
        call.setOperationStyle("rpc");
        call.setOperationUse("literal");
        // A single string part named symbol, matching the endpoint's WebParam name.
        call.addParameter("symbol", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        return call;
    }

    @Test
    void resultAndFaultReachTheCallback() throws Exception {
        WebEngine engine = WebModuleDeployer.deployScanned(Files.createTempDirectory("async"), QuoteEndpoint.class);
        try {
            // Sized for the two invocations. add throws if a third completion arrives while both
            // are still queued.
            final BlockingQueue<IAsyncResult> completed = new ArrayBlockingQueue<IAsyncResult>(2);
            IAsyncCallback callback = new IAsyncCallback() {
                public void onCompletion(IAsyncResult result) {
                    completed.add(result);
                }
            };

            // The third argument is carried through to getAsyncState. The endpoint answers AX with
            // AX=42.
            AsyncResult answer = new AsyncCall(call(engine, "getQuote"), callback, "state").invoke(new Object[] { "AX" });
            // Waits up to 20 seconds. poll returns null on timeout, which makes assertSame fail.
            assertSame(answer, completed.poll(20, TimeUnit.SECONDS));
            assertTrue(answer.isCompleted());
            assertEquals("AX=42", answer.getResponse());
            assertEquals("state", answer.getAsyncState());
            assertNull(answer.getException());

            // The endpoint has no such operation, so the call ends in a fault. This result still
            // completes and reaches the same callback.
            AsyncResult fault = new AsyncCall(call(engine, "noSuchOperation"), callback).invoke(new Object[] { "AX" });
            assertSame(fault, completed.poll(20, TimeUnit.SECONDS));
            // The fault is recorded as the result's exception instead of being thrown from invoke.
            assertNotNull(fault.getException());
        } finally {
            engine.stop();
        }
    }
}
