/*
 * Converts a responseLimitVector element to and from a ResponseLimitVector that holds
 * HighWaterMark entries. Each entry goes to the handler the HandlerMaker returns for
 * HighWaterMarkHandler.TAG_NAME. unmarshal reads every matching child in document order. marshal
 * writes the entries in vector order into a new element in the parent's namespace and appends that
 * element to the parent.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;
import jeus.uddi.judy.datatype.request.ResponseLimitVector;

import org.w3c.dom.Element;

/**
 * 
 * AbstractHandler를 상속한 Class
 * 
 * ResponseLimitVector를 Unmarshal/Marshal하는 역할
 * 
 */
public class ResponseLimitVectorHandler extends AbstractHandler {

	/**
	 * Constructor
	 * 
	 */
	public ResponseLimitVectorHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	private HandlerMaker maker = null;
	public static final String TAG_NAME = "responseLimitVector";

	/**
	 * Xml 데이터를 Object로 변경한다.
	 */
	public RegistryObject unmarshal(Element doc) {
		ResponseLimitVector obj = new ResponseLimitVector();
		Vector nodeList = null;
		AbstractHandler handler = null;

		// highWaterMark setting
		nodeList = XMLUtils.getChildElementsByTagName(doc, HighWaterMarkHandler.TAG_NAME);
		// Every matching child is passed to addHighWaterMark in document order, so three marks in
		// the XML give three entries; the handler is looked up again on each pass.
		for (int i = 0; i < nodeList.size(); ++i) {
			handler = maker.lookup(HighWaterMarkHandler.TAG_NAME);
			obj
					.addHighWaterMark((HighWaterMark) handler
							.unmarshal((Element) nodeList.elementAt(i)));
		}

		return obj;
	}

	/**
	 * Object Data를 Xml 데이터로 변환한다.
	 */
	public void marshal(RegistryObject obj, Element doc) {
		ResponseLimitVector responseLimitVector = (ResponseLimitVector) obj;

		// increase depth for marshaling
		Element subDoc = doc.getOwnerDocument().createElementNS(
				doc.getNamespaceURI(), TAG_NAME);
		AbstractHandler handler = null;

		// Marshal HighWaterMark Vector
		Vector highWaterMarkVector = responseLimitVector
				.getHighWaterMarkVector();
		// A null or empty vector skips the loop, but subDoc is still appended below, giving an
		// empty responseLimitVector element.
		if (highWaterMarkVector != null && highWaterMarkVector.size() > 0) {
			handler = maker.lookup(HighWaterMarkHandler.TAG_NAME);
			for (int i = 0; i < highWaterMarkVector.size(); ++i) {
				handler.marshal(
						(HighWaterMark) highWaterMarkVector.elementAt(i),
						subDoc);
			}
		}

		doc.appendChild(subDoc);
	}
}
