/*
 * Reads and writes a single highWaterMark element made of a nodeID text child and an
 * originatingUSN number child. Unlike the list handlers, it does all the work itself and never
 * asks the HandlerMaker for another handler.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;

import org.w3c.dom.Element;

public class HighWaterMarkHandler extends AbstractHandler {

	public static final String TAG_NAME = "highWaterMark";
	private static final String NODEID_TAG_NAME = "nodeID";
	private static final String ORIGINATINGUSN_TAG_NAME = "originatingUSN";
	private HandlerMaker maker = null;
	
	public HighWaterMarkHandler(HandlerMaker maker) {
		this.maker = maker;
	}
	
	public RegistryObject unmarshal(Element element) {
		HighWaterMark obj = new HighWaterMark();
		
		Vector nodeList = null;
		
		// Only the first nodeID child is used, and its text is stored as returned by
		// XMLUtils.getText; an absent child leaves the node ID unset.
		nodeList = XMLUtils.getChildElementsByTagName(element, NODEID_TAG_NAME);
		if (nodeList.size() > 0) {
			obj.setNodeID(XMLUtils.getText((Element)nodeList.elementAt(0)));
		}
		
		nodeList = XMLUtils.getChildElementsByTagName(element, ORIGINATINGUSN_TAG_NAME);
		if (nodeList.size() > 0) {
			// Integer.parseInt accepts only a plain decimal integer. Text such as "42" gives 42,
			// while "abc" or a value outside the int range throws NumberFormatException out of
			// unmarshal.
			obj.setOriginatingUSN(Integer.parseInt(XMLUtils.getText((Element)nodeList.elementAt(0))));
		}
		
		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		HighWaterMark highWaterMark = (HighWaterMark)object;
		
		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),TAG_NAME);
		
		String nodeID = highWaterMark.getNodeID();
		// A null node ID leaves out the nodeID child entirely rather than writing an empty one.
		if (nodeID != null) {
			Element nodeIDElement = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(),NODEID_TAG_NAME);
			nodeIDElement.appendChild(parent.getOwnerDocument().createTextNode(nodeID));
			element.appendChild(nodeIDElement);
		}
		
		int originatingUSN = highWaterMark.getOriginatingUSN();
		// Only positive numbers are written: 7 produces an originatingUSN child with text "7",
		// while 0 or a negative value omits the child altogether.
		if (originatingUSN > 0) {
			Element originatingUSNElement = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(),ORIGINATINGUSN_TAG_NAME);
			originatingUSNElement.appendChild(parent.getOwnerDocument().createTextNode(Integer.toString(originatingUSN)));
			element.appendChild(originatingUSNElement);
		}
		
		parent.appendChild(element);
	}

}
