package jeus.webservices.jaxws.transport.jms.client;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.Codec;
import com.sun.xml.ws.api.pipe.ContentType;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.helper.AbstractTubeImpl;
import com.sun.xml.ws.util.ByteArrayBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.ws.WebServiceException;

import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxws.transport.jms.ConnectionContextCache;
import jeus.webservices.jaxws.transport.jms.JMSConstants;

/**
 * Last tube of the client pipeline. It encodes the request, sends it over JMS and decodes the
 * reply synchronously. processResponse and processException are never expected to run.
 */
public class JMSTransportTube extends AbstractTubeImpl {
    private final Codec codec;
    private ConnectionContextCache connectionContextCache;

    public JMSTransportTube(Codec codec) {
        // Every instance, copies included, owns its own connection cache, cleared in finalize.
        this.connectionContextCache = new ConnectionContextCache();
        this.codec = codec;
    }

    private JMSTransportTube(JMSTransportTube that, TubeCloner cloner) {
        // A copy gets its own codec copy and its own cache, so it shares no per-call state with
        // the original.
        this(that.codec.copy());
        cloner.add(that, this);
    }

    /**
     * Copy method indicates to <tt>Tube</tt> that its owner <tt>Pipe</tt>
     * is being cloned. Tubes that have state should respond with properly
     * cloned versions of themselves, whereas stateless Tube
     * implementations may consider returning <tt>this</tt> value, if so desired.
     *
     * @param cloner <tt>TubeCloner</tt> is responsible for properly
     *               cloning <tt>Tube</tt>s within single <tt>Pipe</tt>.
     * @return <tt>this</tt> if Tube is stateless (i.e., it holds
     * no state, like a socket address), or a properly cloned
     * version of this <tt>Tube</tt> otherwise.
     */
    @Override
    public JMSTransportTube copy(TubeCloner cloner) {
        return new JMSTransportTube(this, cloner);
    }

    /**
     * A rough equivalent of servlet life cycle, but now applied to any Tubes
     * This method is useful for many things, for example, to destroy
     * subordinate tubes, etc.
     * <p/>
     * Note that when this method is called, application still might invoke
     * methods on this tube.<p>
     * For example, if a developer wants to write AuthorizationTube, he'll use
     * this method to close a connection with authorization server, but subsequent
     * #process and #processResponse methods still might be invoked (and are responsible
     * for proper (non)handling of the msg).
     */
    public void preDestroy() {
        // do nothing
    }

    /**
     * Not supported by this transport tube; always throws.
     *
     * @param t <tt>Throwable</tt> caught during <tt>Pipe</tt> processing.
     * @throws IllegalStateException always
     */
    public NextAction processException(Throwable t) {
        throw new IllegalStateException("JMSTransportTube's processException shouldn't be called.");
    }

    /**
     * Sends the request over the jms transport and returns with the response.
     *
     * @param request a request message to be processed,
     *                never <tt>null</tt>
     * @return <tt>Tube</tt>'s desired operation, never <tt>null</tt>
     */
    public NextAction processRequest(Packet request) {
        // process blocks until the reply is decoded, so the fiber returns with the response
        // directly.
        return doReturnWith(process(request));
    }

    /**
     * Not supported by this transport tube; always throws.
     *
     * @param response a response message.
     * @throws IllegalStateException always
     */
    public NextAction processResponse(Packet response) {
        throw new IllegalStateException("JMSTransportTube's processResponse shouldn't be called.");
    }

    /**
     * Processes a <tt>Packet</tt> message.the jms transport.
     *
     * @param request a request message (cannot be <tt>null</tt>).
     * @return jaxws <tt>Packet</tt> with the response.
     */
    public Packet process(Packet request) {
        // A map supplied through REQUEST_HEADERS_PROPERTY is filled in place, so the caller sees
        // the added transport headers.
        @SuppressWarnings("unchecked") Map<String, String> requestHeaders =
                (Map<String, String>) request.invocationProperties.get(JMSConstants.REQUEST_HEADERS_PROPERTY);
        if (requestHeaders == null) {
            requestHeaders = new HashMap<String, String>();
        }

        JMSClientTransport transport =
                new JMSClientTransport(request, requestHeaders, connectionContextCache);

        // A static content type, when the codec has one, takes precedence over the one returned by
        // encode.
        ContentType contentType = codec.getStaticContentType(request);
        try {
            ByteArrayBuffer buf = new ByteArrayBuffer();
            ContentType dynamicContentType = codec.encode(request, buf);
            if (contentType == null) {
                contentType = dynamicContentType;
            }

            requestHeaders.put("Content-Length", Integer.toString(buf.size()));
            requestHeaders.put("Content-Type", contentType.getContentType());
            if (contentType.getAcceptHeader() != null) {
                requestHeaders.put("Accept", contentType.getAcceptHeader());
            }
            writeSOAPAction(requestHeaders, contentType.getSOAPActionHeader());

            if (dump || logger.isLoggable(Level.FINEST)) {
                dump(
                        buf,
                        "JMS request",
                        requestHeaders);
            }

            // A null expectReply is treated as request-response.
            boolean expectReply = (request.expectReply == null) ? true : request.expectReply;
            byte[] receivedMessage = transport.send(buf.toByteArray(), expectReply);

            // One-way calls and 202 replies yield a response packet with no message.
            if (transport.isOneWay() || !expectReply) {
                return request.createClientResponse(null);
            }
            InputStream respInputStream = new ByteArrayInputStream(receivedMessage);
            
            // Copying the stream for the dump consumes it, so it is replaced by a fresh stream
            // over the copied bytes.
            if (dump || logger.isLoggable(Level.FINEST)) {
                ByteArrayBuffer dumpBuf = new ByteArrayBuffer();
                dumpBuf.write(respInputStream);
                dump(
                        dumpBuf,
                        "JMS response " + transport.getStatus(),
                        transport.getHeaders());
                respInputStream = dumpBuf.newInputStream();
            }

            String contentTypeStr = transport.getContentType();
            // The responder must send Content-Type as a message property; without it the reply
            // cannot be decoded.
            if (contentTypeStr == null) {
                throw new WebServiceException("No Content-Type in the header!");
            }
            Packet response = request.createClientResponse(null);
            codec.decode(respInputStream, contentTypeStr, response);
            return response;
        } catch (WebServiceException wex) {
            throw wex;
        } catch (Exception ex) {
            throw new WebServiceException(ex);
        }
    }

    private void writeSOAPAction(Map<String, String> requestHeaders, String soapAction) {
        if (soapAction != null) {
            requestHeaders.put("SOAPAction", soapAction);
        } else {
            // A missing action is sent as two quote characters, the quoted empty SOAPAction value.
            requestHeaders.put("SOAPAction", "\"\"");
        }
    }

    /**
     * Prints to standard output, not to the logger, so it also appears at FINEST when the verbose
     * flag is off.
     */
    public static void dump(ByteArrayBuffer buf, String caption, Map<String, String> headers)
            throws IOException {

        System.out.println("---[" + caption + "]---");

        for (Map.Entry<String, String> header : headers.entrySet()) {
            System.out.println(header.getKey() + ": " + header.getValue());
        }

        buf.writeTo(System.out);
        System.out.println("\n--------------------");
    }

    @Override
    protected void finalize() throws Throwable {
        connectionContextCache.clear();
    }

    public static final String className = JMSTransportTube.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
    /**
     * True only when this system property is "true"; read once when the class loads.
     */
    private static boolean dump = Boolean.getBoolean("jeus.webservices.jaxws.transport.jms.client.verbose");
}
