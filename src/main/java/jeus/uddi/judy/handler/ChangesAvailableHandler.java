/*
 * Converts a changesAvailable element to and from a ChangesAvailable object holding high water
 * marks. HighWaterMarkHandler.TAG_NAME serves both as the child tag to match and as the lookup
 * key, so renaming that constant changes both at once.
 */
package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;
import jeus.uddi.judy.datatype.request.ChangesAvailable;

import org.w3c.dom.Element;

public class ChangesAvailableHandler extends AbstractHandler {

	public static final String TAG_NAME = "changesAvailable";
	private HandlerMaker maker = null;

	public ChangesAvailableHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		ChangesAvailable obj = new ChangesAvailable();
		Vector nodeList = null;
		AbstractHandler handler = null;

		// Each highWaterMark child, in document order, is unmarshalled by the registered handler
		// and added; children with other tags are not read.
		nodeList = XMLUtils.getChildElementsByTagName(element,
				HighWaterMarkHandler.TAG_NAME);
		for (int i = 0; i < nodeList.size(); i++) {
			handler = maker.lookup(HighWaterMarkHandler.TAG_NAME);
			obj.addHighWaterMark((HighWaterMark) handler.unmarshal((Element) nodeList
					.elementAt(i)));
		}

		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		ChangesAvailable changesAvailable = (ChangesAvailable) object;

		Element element = parent.getOwnerDocument().createElementNS(
				parent.getNamespaceURI(), TAG_NAME);
		AbstractHandler handler = null;

		Vector highWaterMarkVector = changesAvailable.getHighWaterMarkVector();

		// A null or empty vector still writes an empty changesAvailable element, so the wrapper
		// always appears under the parent.
		if (highWaterMarkVector != null && highWaterMarkVector.size() > 0) {
			handler = maker.lookup(HighWaterMarkHandler.TAG_NAME);
			for (int i = 0; i < highWaterMarkVector.size(); i++) {
				handler.marshal((HighWaterMark) highWaterMarkVector
						.elementAt(i), element);
			}
		}

		parent.appendChild(element);

	}

}
