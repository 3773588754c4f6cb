package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.ChangeRecord;
import jeus.uddi.judy.datatype.ChangeRecords;

import org.w3c.dom.Element;

/**
 * Reads and writes the changeRecords list wrapper. Each entry is handed to the handler registered
 * as "changeRecord".
 */
public class ChangeRecordsHandler extends AbstractHandler {

	public static final String TAG_NAME = "changeRecords";
	private static final String CHANGERECORD_TAG_NAME = "changeRecord";
	private HandlerMaker maker = null;

	public ChangeRecordsHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		ChangeRecords obj = new ChangeRecords();
		Vector<ChangeRecord> nodeList = null;
		AbstractHandler handler = null;

		// Every changeRecord child is read, in document order. Children with other tags are
		// skipped.
		nodeList = XMLUtils.getChildElementsByTagName(element, CHANGERECORD_TAG_NAME);
		for (int i = 0; i < nodeList.size(); i++) {
			handler = maker.lookup(ChangeRecordHandler.TAG_NAME);
			obj.addChangeRecord((ChangeRecord)handler.unmarshal((Element)nodeList.elementAt(i)));
		}

		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		ChangeRecords changeRecords = (ChangeRecords)object;
		Element element = parent.getOwnerDocument().createElementNS(
				parent.getNamespaceURI(), TAG_NAME);
		AbstractHandler handler = null;
		Vector<ChangeRecord> changeRecordVector = changeRecords.getChangeRecordVector();
		// With a null or empty vector, the changeRecords element is still appended, just with no
		// children.
		if (changeRecordVector != null && changeRecordVector.size() > 0) {
			handler = maker.lookup(ChangeRecordHandler.TAG_NAME);
			for (int i = 0; i < changeRecordVector.size(); i++){
				handler.marshal((ChangeRecord)changeRecordVector.elementAt(i), element);
			}
		}
		parent.appendChild(element);
	}

}
