/*
 * Maps an operatorNodeID element to an OperatorNodeID that carries the element's text, and writes
 * it back as a child of the given parent in that parent's namespace.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import jeus.uddi.judy.datatype.response.OperatorNodeID;

import org.w3c.dom.Element;

/**
 * 
 * AbstractHandler를 상속한 Class
 * 
 * OperatorNodeID를 Unmarshal/Marshal하는 역할
 * 
 */
public class OperatorNodeIDHandler extends AbstractHandler {

	/**
	 * Constructor
	 * 
	 */
	public OperatorNodeIDHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	private HandlerMaker maker = null;
	public static final String TAG_NAME = "operatorNodeID";

	/**
	 * Xml 데이터를 Object로 변경한다.
	 */
	public RegistryObject unmarshal(Element doc) {
		OperatorNodeID obj = new OperatorNodeID();
		// Only the element's text becomes the value; attributes are not read.
		obj.setValue(XMLUtils.getText(doc));
		return obj;
	}

	/**
	 * Object Data를 Xml 데이터로 변환한다.
	 */
	public void marshal(RegistryObject obj, Element doc) {
		OperatorNodeID key = (OperatorNodeID) obj;

		// increase depth for marshaling
		Element subDoc = doc.getOwnerDocument().createElementNS(
				doc.getNamespaceURI(), TAG_NAME);
		String keyValue;
		// set text value
		keyValue = key.getValue();
		// A null value still yields an operatorNodeID element, just an empty one.
		if (keyValue != null) {
			// createTextNode keeps the value as character data, so markup characters in it are
			// escaped on serialization instead of being parsed.
			subDoc.appendChild(doc.getOwnerDocument().createTextNode(keyValue));
		}

		doc.appendChild(subDoc);
	}
}
