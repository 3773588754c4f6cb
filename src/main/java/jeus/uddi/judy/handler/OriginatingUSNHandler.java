/*
 * Maps an originatingUSN element to an OriginatingUSN that holds its text as an int, and writes
 * that int back as decimal text inside a new child of the given parent.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import jeus.uddi.judy.datatype.response.OriginatingUSN;

import org.w3c.dom.Element;

/**
 * 
 * AbstractHandler를 상속한 Class
 * 
 * OriginatingUSN를 Unmarshal/Marshal하는 역할
 * 
 */
public class OriginatingUSNHandler extends AbstractHandler {

	/**
	 * Constructor
	 * 
	 */
	public OriginatingUSNHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	private HandlerMaker maker = null;
	public static final String TAG_NAME = "originatingUSN";

	/**
	 * Xml 데이터를 Object로 변경한다.
	 */
	public RegistryObject unmarshal(Element doc) {
		OriginatingUSN obj = new OriginatingUSN();
		// Integer.parseInt throws NumberFormatException for text that is not an in-range decimal
		// int, such as "abc" or 2147483648. The exception is not caught here.
		obj.setValue(Integer.parseInt(XMLUtils.getText(doc)));
		return obj;
	}

	/**
	 * Object Data를 Xml 데이터로 변환한다.
	 */
	public void marshal(RegistryObject obj, Element doc) {
		OriginatingUSN key = (OriginatingUSN) obj;

		// increase depth for marshaling
		Element subDoc = doc.getOwnerDocument().createElementNS(
				doc.getNamespaceURI(), TAG_NAME);
		int keyValue;
		// set text value
		keyValue = key.getValue();
		// The value is a primitive int, so text is always written, including 0 and negatives; for
		// example, -5 becomes "-5".
		subDoc.appendChild(doc.getOwnerDocument().createTextNode(
				Integer.toString(keyValue)));

		doc.appendChild(subDoc);
	}
}
