/*
 * Converts a notify_changeRecordsAvailable element to and from a NotifyChangeRecordsAvailable
 * object by handing its two children to handlers that the HandlerMaker given to the constructor
 * looks up by tag name. unmarshal reads only the first NotifyingNodeHandler.TAG_NAME child and the
 * first ChangesAvailableHandler.TAG_NAME child. It skips either one when it is absent or when its
 * handler returns null. marshal builds a new element in the parent's namespace, lets each child
 * handler append into it, and then attaches it to the parent. The maker must resolve both child
 * tag names.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.request.ChangesAvailable;
import jeus.uddi.judy.datatype.request.NotifyChangeRecordsAvailable;
import jeus.uddi.judy.datatype.request.NotifyingNode;

import org.w3c.dom.Element;

/**
 * 
 * AbstractHandler를 상속한 Class
 * 
 * NotifyChangeRecordsAvailable을 Unmarshal/Marshal하는 역할
 */
public class NotifyChangeRecordsAvailableHandler extends AbstractHandler {

	/**
	 * Constructor
	 * 
	 */
	public NotifyChangeRecordsAvailableHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	private HandlerMaker maker = null;
	public static final String TAG_NAME = "notify_changeRecordsAvailable";

	/**
	 * Xml 데이터를 Object로 변경한다.
	 */
	public RegistryObject unmarshal(Element doc) {
		NotifyChangeRecordsAvailable obj = new NotifyChangeRecordsAvailable();
		Vector nodeList = null;
		AbstractHandler handler = null;
		// Node Setting
		nodeList = XMLUtils.getChildElementsByTagName(doc, NotifyingNodeHandler.TAG_NAME);
		// Only element 0 is read, so any further matching children are ignored; with no match
		// setNotifyingNode is never called.
		if (nodeList.size() > 0) {
			handler = maker.lookup(NotifyingNodeHandler.TAG_NAME);
			NotifyingNode notifyingNode = (NotifyingNode) handler
					.unmarshal((Element) nodeList.elementAt(0));
			if (notifyingNode != null)
				obj.setNotifyingNode(notifyingNode);
		}
		// ChangesAvailable Setting
		nodeList = XMLUtils.getChildElementsByTagName(doc, ChangesAvailableHandler.TAG_NAME);
		// The same first-match rule applies here: one changesAvailable child is read and the rest
		// are skipped.
		if (nodeList.size() > 0) {
			handler = maker.lookup(ChangesAvailableHandler.TAG_NAME);
			ChangesAvailable changesAvailable = (ChangesAvailable) handler
					.unmarshal((Element) nodeList.elementAt(0));
			if (changesAvailable != null)
				obj.setChangesAvailable(changesAvailable);
		}

		return obj;
	}

	/**
	 * Object Data를 Xml 데이터로 변환한다.
	 */
	public void marshal(RegistryObject obj, Element doc) {
		NotifyChangeRecordsAvailable notifyChangeRecordsAvailable = (NotifyChangeRecordsAvailable) obj;

		// increase depth for marshaling
		Element subDoc = doc.getOwnerDocument().createElementNS(
				doc.getNamespaceURI(), TAG_NAME);
		AbstractHandler handler = null;

		// Marshal notifyingNode
		NotifyingNode notifyingNode = notifyChangeRecordsAvailable
				.getNotifyingNode();
		// Null parts are left out, so an object with neither part marshals to an empty
		// notify_changeRecordsAvailable element.
		if (notifyingNode != null) {
			handler = maker.lookup(NotifyingNodeHandler.TAG_NAME);
			handler.marshal(notifyingNode, subDoc);
		}
		// Marshal changesAvailable
		ChangesAvailable changesAvailable = notifyChangeRecordsAvailable
				.getChangesAvailable();
		if (changesAvailable != null) {
			handler = maker.lookup(ChangesAvailableHandler.TAG_NAME);
			handler.marshal(changesAvailable, subDoc);
		}

		// subDoc is attached only after its children are filled, so the parent receives the
		// finished subtree in a single append.
		doc.appendChild(subDoc);
	}
}
