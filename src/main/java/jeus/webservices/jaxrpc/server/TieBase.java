/*
 * Extends the JAX-RPC server tie with state for one endpoint: the implementation bean, its class,
 * a stored operation code and a lazily built handler chain. getOpcodeForRequestMessage picks the
 * operation from the SOAPAction header or from the first SOAP body element, reading the raw stream
 * when it can and the SAAJ tree otherwise. checkHandlerSecurity compares the stored operation code
 * with the request's code and rejects handlers that changed the operation. destroy releases the
 * handler chain.
 */
package jeus.webservices.jaxrpc.server;

import com.sun.xml.messaging.saaj.soap.MessageImpl;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.server.StreamingHandlerState;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import com.sun.xml.rpc.streaming.FastInfosetReaderFactoryImpl;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import jeus.webservices.jaxrpc.client.HandlerChainImpl;

import org.jvnet.fastinfoset.FastInfosetSource;

public abstract class TieBase extends com.sun.xml.rpc.server.TieBase {
	public static final String className = TieBase.class.getName();
	private Object seiBean;
	private Class<?> beanClass;
	/**
	 * A value of -1 means no operation code has been stored, which turns off the check in
	 * checkHandlerSecurity.
	 */
	private int opCode = -1;

	protected HandlerChainImpl handlerChain;

	protected TieBase(TypeMappingRegistry registry) throws Exception {
		super(registry);
	}

	public void setSEIBean(Object seiBean) {
		this.seiBean = seiBean;
	}

	public Object getSEIBean() {
		return seiBean;
	}

	public void setBeanClass(Class<?> clazz) {
		beanClass = clazz;
	}

	/**
	 * An explicitly set class wins; otherwise the bean's runtime class is used, so the bean must
	 * already be set when no class was given.
	 */
	public Class<?> getBeanClass() {
		if (beanClass != null) {
			return beanClass;
		}

		return this.seiBean.getClass();
	}

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	/**
	 * Returns true when no code was stored or the code still matches; otherwise reports a server
	 * fault on the state and returns false.
	 */
	public boolean checkHandlerSecurity(StreamingHandlerState state) {
		// A handler must not change the operation of the request
		if (opCode != -1 && opCode != state.getRequest().getOperationCode()) {
			String faultMessage = "[WS4EE:SPEC:6.2.2.2]  A Handler.handleRequest() method must not change the operation name, number of parts in the message, or types of the message parts.";
			SOAPFaultInfo fault = new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER, faultMessage, getActor());
			reportFault(fault, state);
			return false;
		}

		return true;
	}
	
	public int getOpcodeForRequestMessage(SOAPMessage request) {
        if (usesSOAPActionForDispatching()) {
            String[] soapactionheaders =
                request.getMimeHeaders().getHeader("SOAPAction");
            // Only the first SOAPAction value counts, and an empty header array falls through to
            // -1.
            if (soapactionheaders.length > 0) {
                String soapaction = soapactionheaders[0];
                return getOpcodeForSOAPAction(soapaction);
            }
        } else {
        	InputStream istream = null;
            XMLReader reader = null;
            try {
                Source source = request.getSOAPPart().getContent();
                // A stream source with an input stream or a Fast Infoset source is parsed with a
                // pull reader; any other source goes to the SAAJ tree walk.
                if (source instanceof StreamSource 
                    && ((StreamSource) source).getInputStream() != null) {
                    istream = ((StreamSource) source).getInputStream();
                    reader = getXMLReaderFactory(request).createXMLReader(istream, true);
                } else if (source instanceof FastInfosetSource) {
                    istream = ((FastInfosetSource)source).getInputSource().getByteStream();
                    reader = FastInfosetReaderFactoryImpl.newInstance().createXMLReader(istream, true);
                } else {
                    return _getOpcodeForRequestMessage(request);
                }
                reader.nextElementContent();
                // Bail if SOAP Envelope tag not found
                if (reader.getState() != XMLReader.START ||
                    !SOAPConstants.URI_ENVELOPE.equals(reader.getURI()) ||
                    !"Envelope".equals(reader.getLocalName())) {
                    return -1;
                }
                reader.nextElementContent();
                if (reader.getState() == XMLReader.START
                    && SOAPConstants.URI_ENVELOPE.equals(reader.getURI())
                    && "Header".equals(reader.getLocalName())) {
                	int headerElementId = reader.getElementId();
                    // Header has entries, so mustUnderstand has to be checked
                    if (reader.nextElementContent() == XMLReader.START) {
                        // Records on the message, under a key prefixed with this class name, that
                        // the Header has entries needing a mustUnderstand check; an empty Header
                        // leaves the property unset.
                        request.setProperty(className+".checkMustUnderstand", "true");
                    }
                    // Jumps to the Header's end tag by its element id, then steps to the next
                    // sibling, which must be Body.
                    reader.skipElement(headerElementId);
                    reader.nextElementContent();
                }

                // Bail if SOAP Body tag not found
                if (reader.getState() != XMLReader.START ||
                    !SOAPConstants.URI_ENVELOPE.equals(reader.getURI()) ||
                    !"Body".equals(reader.getLocalName())) {
                    return -1;
                }
                if (reader.nextElementContent() != XMLReader.START) {
                    // request is empty
                    return -1;
                }
                // The namespace and local name of the first Body child select the operation.
                return getOpcodeForFirstBodyElementName(
                    new QName(reader.getURI(), reader.getLocalName()));
            } catch (SOAPException ex) {
                ex.printStackTrace();
            } finally {
               // Rewinds the stream to its mark so the message can be read again after this peek;
               // runs for every exit once a stream was taken, and not for the SAAJ fallback, where
               // no stream is held.
               if(istream != null) { 
               try {
				istream.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
               }
            }
        }
        return -1;
    }
	
	/**
	 * Returns -1 for a null body or a body whose children are all non-elements. An empty body
	 * passes null to getOpcodeForFirstBodyElementName, and non-element children such as text are
	 * skipped until the first SOAPElement.
	 */
	private int _getOpcodeForRequestMessage(SOAPMessage request) throws SOAPException {
		SOAPBody body = request.getSOAPPart().getEnvelope().getBody();
		if (body != null) {
			Iterator<?> iter = body.getChildElements();
			if (!iter.hasNext()) {
				// empty body request
				return getOpcodeForFirstBodyElementName(null);
			}
			do {
				Object childElement = iter.next();
				if (childElement instanceof SOAPElement) {
					SOAPElement firstBodyElement = (SOAPElement) childElement;
					Name firstBodyElementName = firstBodyElement.getElementName();
					return getOpcodeForFirstBodyElementName(new QName(firstBodyElementName.getURI(), firstBodyElementName.getLocalName()));
				}
			} while (iter.hasNext());
		}
		return -1;
	}

    /**
     * Assumes the message is the SAAJ MessageImpl; Fast Infoset messages need the matching reader
     * factory.
     */
    private XMLReaderFactory getXMLReaderFactory(SOAPMessage message) {
        return ((MessageImpl)message).isFastInfoset()
            ? FastInfosetReaderFactoryImpl.newInstance()
            : XMLReaderFactory.newInstance();
    }

    @Override
    public HandlerChainImpl getHandlerChain() {
        // Built empty on first use, so callers never get null, and destroy only tears down a chain
        // that was built.
        if (handlerChain == null)
            handlerChain = new HandlerChainImpl(
                new ArrayList<>());
        return handlerChain;
    }

	public void destroy() {
		if(handlerChain != null) {
			handlerChain.destroy();
		}
	}
}
