package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.datatype.assertion.PublisherAssertion;
import org.apache.juddi.handler.AbstractHandler;
import org.apache.juddi.handler.PublisherAssertionHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.response.ChangeRecordPublisherAssertion;
import jeus.uddi.judy.datatype.response.OperationalInfo;

import org.w3c.dom.Element;

/**
 * Reads and writes a changeRecordPublisherAssertion element. Child handlers come from the
 * HandlerMaker, looked up by tag name.
 */
public class ChangeRecordPublisherAssertionHandler extends AbstractHandler {
	public static final String TAG_NAME = "changeRecordPublisherAssertion";
	public static final String FROMBUSINESSCHECK_TAG_NAME = "fromBusinessCheck";
	public static final String TOBUSINESSCHECK_TAG_NAME = "toBusinessCheck";
	
	private HandlerMaker maker = null;

	public ChangeRecordPublisherAssertionHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		ChangeRecordPublisherAssertion obj = new ChangeRecordPublisherAssertion();
		Vector nodeList = null;
		AbstractHandler handler = null;

		// Only the first publisherAssertion child is read and any further ones are ignored. A null
		// result leaves the field unset.
		nodeList = XMLUtils.getChildElementsByTagName(element, PublisherAssertionHandler.TAG_NAME);
	    if(nodeList.size() > 0){
	    	handler = maker.lookup(PublisherAssertionHandler.TAG_NAME);
	    	PublisherAssertion publisherAssertion = (PublisherAssertion)handler.unmarshal((Element)nodeList.elementAt(0));
	    	if(publisherAssertion != null)
	    		obj.setPublisherAssertion(publisherAssertion);
	    }
	    
	    nodeList = XMLUtils.getChildElementsByTagName(element,FROMBUSINESSCHECK_TAG_NAME);
	    if(nodeList.size() > 0){
	    	// Boolean.parseBoolean gives true only for "true" in any case, and false for any other
	    	// text. If the element is absent, the flag is left untouched.
	    	obj.setFromBusinessCheck(Boolean.parseBoolean(XMLUtils.getText((Element)nodeList.elementAt(0))));
	    }
	    
	    nodeList = XMLUtils.getChildElementsByTagName(element,TOBUSINESSCHECK_TAG_NAME);
	    if(nodeList.size() > 0){
	    	obj.setToBusinessCheck(Boolean.parseBoolean(XMLUtils.getText((Element)nodeList.elementAt(0))));
	    }
	    
	    nodeList = XMLUtils.getChildElementsByTagName(element, OperationalInfoHandler.TAG_NAME);
	    if(nodeList.size() > 0){
	    	handler = maker.lookup(OperationalInfoHandler.TAG_NAME);
	    	OperationalInfo operationalInfo = (OperationalInfo)handler.unmarshal((Element)nodeList.elementAt(0));
	    	if(operationalInfo != null) 
	    		obj.setOperationalInfo(operationalInfo);
	    }
	    
		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		ChangeRecordPublisherAssertion changeRecordPublisherAssertion = (ChangeRecordPublisherAssertion)object;

		// Children use this element's namespace, which is the parent's, so the whole subtree stays
		// in one namespace.
		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), TAG_NAME);
		AbstractHandler handler = null;

		PublisherAssertion publisherAssertion = changeRecordPublisherAssertion.getPublisherAssertion();
		if (publisherAssertion != null) {
			handler = maker.lookup(PublisherAssertionHandler.TAG_NAME);
			handler.marshal(publisherAssertion, element);
		}

		// Both check flags are always written, even when false. The assertion and the operational
		// info are written only when non-null.
		boolean isFromBusinessCheck = changeRecordPublisherAssertion.isFromBusinessCheck();
		Element fromBusinessCheckElement = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(), FROMBUSINESSCHECK_TAG_NAME);

		fromBusinessCheckElement.appendChild(parent.getOwnerDocument().createTextNode(
				new Boolean(isFromBusinessCheck).toString()));
		element.appendChild(fromBusinessCheckElement);
		
		boolean isToBusinessCheck = changeRecordPublisherAssertion.isToBusinessCheck();
		Element toBusinessCheckElement = parent.getOwnerDocument().createElementNS(element.getNamespaceURI(), TOBUSINESSCHECK_TAG_NAME);

		toBusinessCheckElement.appendChild(parent.getOwnerDocument().createTextNode(
				new Boolean(isToBusinessCheck).toString()));
		element.appendChild(toBusinessCheckElement);
		
		OperationalInfo operationalInfo = changeRecordPublisherAssertion.getOperationalInfo();
		if (operationalInfo != null) {
			handler = maker.lookup(OperationalInfoHandler.TAG_NAME);
			handler.marshal(operationalInfo, element);
		} 
		
		// The element is added to the parent only after all of its children are built.
		parent.appendChild(element);
	}
}
