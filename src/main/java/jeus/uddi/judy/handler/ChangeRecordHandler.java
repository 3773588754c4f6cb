/*
 * Converts between a ChangeRecord and its DOM element, and passes the payload to another handler
 * that the shared HandlerMaker finds by element name. unmarshal reads the attribute first, then
 * the changeID, then scans the children for the payload. marshal builds the element and its
 * changeID child, then lets the payload handler append inside it, and only then attaches the
 * result to the parent. In written output the payload therefore always follows the changeID.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.ChangeRecord;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes a changeRecord: the acknowledgementRequested attribute, the changeID (nodeID
 * and originatingUSN) and one payload element, which is handed to the handler registered for its
 * tag. A payload is written under the tag named after its class, e.g.
 * ChangeRecordPublisherAssertion as changeRecordPublisherAssertion.
 */
public class ChangeRecordHandler extends AbstractHandler {

	public static final String TAG_NAME = "changeRecord";
	private static final String CHANGEID_TAG_NAME = "changeID";
	private static final String NODEID_TAG_NAME = "nodeID";
	private static final String ORIGINATINGUSN_TAG_NAME = "originatingUSN";
	private static final String ACKNOWLEDGEMENT_ATTRIBUTE = "acknowledgementRequested";
	/**
	 * Resolves payload tag names to handlers in both directions; unmarshal leaves the payload null
	 * when lookup finds no handler for the tag.
	 */
	private HandlerMaker maker = null;

	public ChangeRecordHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		ChangeRecord obj = new ChangeRecord();
		// parseBoolean gives true only for a case-insensitive "true", so an absent attribute reads
		// as false.
		obj.setAcknowledgementRequested(Boolean.parseBoolean(element.getAttribute(ACKNOWLEDGEMENT_ATTRIBUTE)));

		// Only the first changeID is read; without one, nodeID and originatingUSN are left unset.
		Vector nodeList = XMLUtils.getChildElementsByTagName(element, CHANGEID_TAG_NAME);
		if (nodeList.size() > 0) {
			Element changeID = (Element)nodeList.elementAt(0);
			nodeList = XMLUtils.getChildElementsByTagName(changeID, NODEID_TAG_NAME);
			if (nodeList.size() > 0) {
				obj.setNodeID(XMLUtils.getText((Element)nodeList.elementAt(0)));
			}
			nodeList = XMLUtils.getChildElementsByTagName(changeID, ORIGINATINGUSN_TAG_NAME);
			if (nodeList.size() > 0) {
				// Integer.parseInt throws NumberFormatException on non-numeric text or a value
				// beyond the int range, e.g. 2147483648, which aborts the whole unmarshal.
				obj.setOriginatingUSN(Integer.parseInt(XMLUtils.getText((Element)nodeList.elementAt(0))));
			}
		}

		// The payload is the first child element after the changeID.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// named as XMLUtils names children: the node name where a DOM without namespaces has no local name
			String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
			// Any element other than changeID counts as the payload, even one placed before it;
			// text, comment and whitespace nodes are passed over.
			if (node instanceof Element && !CHANGEID_TAG_NAME.equals(name)) {
				AbstractHandler handler = maker.lookup(name);
				if (handler != null) {
					obj.setPayload(handler.unmarshal((Element)node));
				}
				// The scan stops at the first candidate, so a second payload element is ignored.
				break;
			}
		}
		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		ChangeRecord changeRecord = (ChangeRecord)object;
		// The changeRecord takes its parent's namespace, and each child created below takes the
		// same one.
		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), TAG_NAME);
		if (changeRecord.isAcknowledgementRequested()) {
			element.setAttribute(ACKNOWLEDGEMENT_ATTRIBUTE, "true");
		}

		Element changeID = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(), CHANGEID_TAG_NAME);
		if (changeRecord.getNodeID() != null) {
			Element nodeID = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(), NODEID_TAG_NAME);
			nodeID.appendChild(parent.getOwnerDocument().createTextNode(changeRecord.getNodeID()));
			changeID.appendChild(nodeID);
		}
		// A zero or negative USN is treated as absent and gets no originatingUSN element, so such
		// a value reads back unset.
		if (changeRecord.getOriginatingUSN() > 0) {
			Element originatingUSN = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(), ORIGINATINGUSN_TAG_NAME);
			originatingUSN.appendChild(parent.getOwnerDocument().createTextNode(Integer.toString(changeRecord.getOriginatingUSN())));
			changeID.appendChild(originatingUSN);
		}
		element.appendChild(changeID);

		RegistryObject payload = changeRecord.getPayload();
		if (payload != null) {
			// The handler key is the simple class name with a lowercase first letter, e.g. a class
			// named ChangeRecordDelete is looked up as changeRecordDelete; that handler appends
			// its own element under this changeRecord.
			String name = payload.getClass().getSimpleName();
			maker.lookup(Character.toLowerCase(name.charAt(0)) + name.substring(1)).marshal(payload, element);
		}
		// The element is attached to the parent only once it is complete.
		parent.appendChild(element);
	}

}
