package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;
import jeus.uddi.judy.datatype.request.ChangesAlreadySeen;

import org.w3c.dom.Element;

/**
 * Reads and writes changesAlreadySeen, a list of highWaterMark entries handled by the
 * "highWaterMark" handler.
 */
public class ChangesAlreadySeenHandler extends AbstractHandler {

	public static final String TAG_NAME = "changesAlreadySeen";
	private HandlerMaker maker = null;

	public ChangesAlreadySeenHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		ChangesAlreadySeen obj = new ChangesAlreadySeen();
		Vector nodeList = null;
		AbstractHandler handler = null;

		// All highWaterMark children are read in document order and other children are skipped. If
		// there are none, the result has no marks added.
		nodeList = XMLUtils.getChildElementsByTagName(element, HighWaterMarkHandler.TAG_NAME);
	    for (int i = 0; i < nodeList.size(); i++) {
	      handler = maker.lookup(HighWaterMarkHandler.TAG_NAME);
	      obj.addHighWaterMark((HighWaterMark)handler.unmarshal((Element)nodeList.elementAt(i)));
	    }

		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		ChangesAlreadySeen changesAlreadySeen = (ChangesAlreadySeen)object;

		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),TAG_NAME);
		AbstractHandler handler = null;

		Vector highWaterMarkVector = changesAlreadySeen.getHighWaterMarkVector();

		// A null or empty vector still writes an empty changesAlreadySeen element.
		if (highWaterMarkVector != null && highWaterMarkVector.size() > 0) 
		{
			handler = maker.lookup(HighWaterMarkHandler.TAG_NAME);
			for (int i = 0; i < highWaterMarkVector.size(); i++) {
				handler.marshal((HighWaterMark)highWaterMarkVector.elementAt(i), element);
			}
		}
		parent.appendChild(element);
	}
	
}
