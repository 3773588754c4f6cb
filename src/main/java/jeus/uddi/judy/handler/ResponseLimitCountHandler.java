package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.request.ResponseLimitCount;

import org.w3c.dom.Element;

/**
 * 
 * AbstractHandler를 상속한 Class
 * 
 * ResponseLimitCount를 Unmarshal/Marshal하는 역할
 * 
 */
public class ResponseLimitCountHandler extends AbstractHandler {

	/**
	 * Constructor
	 * 
	 */
	public ResponseLimitCountHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	private HandlerMaker maker = null;
	public static final String TAG_NAME = "responseLimitCount";

	/**
	 * Xml 데이터를 Object로 변경한다.
	 */
	public RegistryObject unmarshal(Element doc) {
		ResponseLimitCount obj = new ResponseLimitCount();
		Vector nodeList = null;
		AbstractHandler handler = null;
		// set count
		obj.setResponseLimitCount(Integer.parseInt(XMLUtils.getText(doc)));
		return obj;
	}

	/**
	 * Object Data를 Xml 데이터로 변환한다.
	 */
	public void marshal(RegistryObject obj, Element doc) {
		ResponseLimitCount responseLimitCount = (ResponseLimitCount) obj;

		// increase depth for marshaling
		Element subDoc = doc.getOwnerDocument().createElementNS(
				doc.getNamespaceURI(), TAG_NAME);

		int keyValue;
		// set text value only for a positive count
		keyValue = responseLimitCount.getResponseLimitCount();
		// A count of 0 or below still appends the responseLimitCount element, but with no text.
		// Unmarshal of that element expects digits.
		if (keyValue > 0) {
			subDoc.appendChild(doc.getOwnerDocument().createTextNode(
					Integer.toString(keyValue)));
		}

		doc.appendChild(subDoc);
	}
}
