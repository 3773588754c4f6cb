package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;

import jeus.uddi.judy.datatype.request.GetHighWaterMarks;

import org.w3c.dom.Element;

public class GetHighWaterMarksHandler extends AbstractHandler {

	public static final String TAG_NAME = "get_highWaterMarks";
	private HandlerMaker maker = null;
	
	public GetHighWaterMarksHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	/**
	 * The element's children are not read; a new GetHighWaterMarks is returned on every call.
	 */
	public RegistryObject unmarshal(Element element) {
		GetHighWaterMarks obj = new GetHighWaterMarks();
		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		parent.appendChild(parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), TAG_NAME));
	}

}
