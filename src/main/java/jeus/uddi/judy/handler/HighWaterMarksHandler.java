/*
 * Converts a highWaterMarks response element to and from a HighWaterMarks list.
 * HIGHWATERMARK_TAG_NAME serves as both the child tag and the HandlerMaker key, so each
 * highWaterMark child is read and written by the handler registered under that name.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;
import jeus.uddi.judy.datatype.response.HighWaterMarks;

import org.w3c.dom.Element;

public class HighWaterMarksHandler extends AbstractHandler {

	public static final String TAG_NAME = "highWaterMarks";
	private static final String HIGHWATERMARK_TAG_NAME = "highWaterMark";
	private HandlerMaker maker = null;

	public HighWaterMarksHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		HighWaterMarks obj = new HighWaterMarks();
		Vector<HighWaterMark> nodeList = null;
		AbstractHandler handler = null;

		// Children are taken in document order, so the list keeps the order in which they
		// appeared; no children give an empty list.
		nodeList = XMLUtils.getChildElementsByTagName(element, HIGHWATERMARK_TAG_NAME);
		for (int i = 0; i < nodeList.size(); i++) {
			handler = maker.lookup(HIGHWATERMARK_TAG_NAME);
			obj.addHighWaterMark((HighWaterMark)handler.unmarshal((Element)nodeList.elementAt(i)));
		}
		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		HighWaterMarks highWaterMarks = (HighWaterMarks) object;

		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), TAG_NAME);
		AbstractHandler handler = null;
		Vector<HighWaterMark> highWaterMarkVector = highWaterMarks.getHighWaterMarkVector();
		// A null or empty list still yields an empty highWaterMarks element. Otherwise the handler
		// is fetched once and each mark is written as a child of it, in list order.
		if (highWaterMarkVector != null && highWaterMarkVector.size() > 0) {
			handler = maker.lookup(HIGHWATERMARK_TAG_NAME);
			for (int i = 0; i < highWaterMarkVector.size(); i++) {
				handler.marshal((HighWaterMark)highWaterMarkVector.elementAt(i), element);
			}
		}

		parent.appendChild(element);
	}

}
