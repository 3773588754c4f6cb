/*
 * Subclasses the reference JAX-RPC HTTP client transport; invoke and invokeOneWay only delegate to
 * the parent. The optional stream is handed to the parent constructor.
 */
package jeus.webservices.jaxrpc.client.http;

import com.sun.xml.rpc.client.ClientTransportException;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import java.io.OutputStream;

/**
 * 
 * EWS JAX-RPC 엔진의 HTTP Client transport 구현체
 */
public class HttpClientTransport extends com.sun.xml.rpc.client.http.HttpClientTransport {
	public HttpClientTransport() {
		// The no-argument form passes a null stream to the parent.
		this(null);
	}

	public HttpClientTransport(OutputStream stream) {
		super(stream);
	}

	@Override
	public void invoke(String endpoint, SOAPMessageContext context) throws ClientTransportException {
		super.invoke(endpoint, context);
	}

	@Override
	public void invokeOneWay(String endpoint, SOAPMessageContext context) {
		super.invokeOneWay(endpoint, context);
	}
}
