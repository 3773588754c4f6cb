/*
 * Maps a nodeID element to a NodeID value and back, using only the element's text content.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import jeus.uddi.judy.datatype.response.NodeID;

import org.w3c.dom.Element;

public class NodeIDHandler extends AbstractHandler {

	public static final String TAG_NAME = "nodeID";
	private HandlerMaker maker = null;

	public NodeIDHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		NodeID obj = new NodeID();

		// The text of this element itself is taken, not that of any child element, so the handler
		// expects to be given the nodeID element directly.
		obj.setValue(XMLUtils.getText(element));

		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		NodeID key = (NodeID)object;

		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),TAG_NAME);

		String keyValue = key.getValue();
		// A null value still writes the nodeID element, just without a text node, so an empty
		// nodeID element appears rather than nothing.
		if (keyValue != null) {
			element.appendChild(parent.getOwnerDocument().createTextNode(keyValue));
		}

		parent.appendChild(element);
	}

}
