package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.util.Vector;

import jeus.uddi.judy.datatype.request.ChangesAlreadySeen;
import jeus.uddi.judy.datatype.request.GetChangeRecords;
import jeus.uddi.judy.datatype.request.RequestingNode;
import jeus.uddi.judy.datatype.request.ResponseLimitCount;
import jeus.uddi.judy.datatype.request.ResponseLimitVector;

import org.w3c.dom.Element;

/**
 * Reads and writes a get_changeRecords request made of four optional parts. Each part is handed to
 * the handler for its tag.
 */
public class GetChangeRecordsHandler extends AbstractHandler {

	public static final String TAG_NAME = "get_changeRecords";
	private HandlerMaker maker = null;

	public GetChangeRecordsHandler(HandlerMaker maker) {
		this.maker = maker;
	}

	public RegistryObject unmarshal(Element element) {
		GetChangeRecords obj = new GetChangeRecords();
		Vector nodeList = null;
		AbstractHandler handler = null;

		// For each part, only the first matching child is read. A missing child or a null result
		// leaves that part unset.
		nodeList = XMLUtils.getChildElementsByTagName(element, RequestingNodeHandler.TAG_NAME);
	    if (nodeList.size() > 0) {
	      handler = maker.lookup(RequestingNodeHandler.TAG_NAME);
	      RequestingNode requestingNode = (RequestingNode)handler.unmarshal((Element)nodeList
	          .elementAt(0));
	      if (requestingNode != null) {
	        obj.setRequestingNode(requestingNode);
	      }
	    }
	    
	    nodeList = XMLUtils.getChildElementsByTagName(element, ChangesAlreadySeenHandler.TAG_NAME);
	    if (nodeList.size() > 0) {
	      handler = maker.lookup(ChangesAlreadySeenHandler.TAG_NAME);
	      ChangesAlreadySeen changesAlreadySeen = (ChangesAlreadySeen)handler.unmarshal((Element)nodeList
	          .elementAt(0));
	      if (changesAlreadySeen != null) {
	        obj.setChangesAlreadySeen(changesAlreadySeen);
	      }
	    }
	    
	    // responseLimitCount and responseLimitVector are read independently, so both are set if
	    // both are present.
	    nodeList = XMLUtils.getChildElementsByTagName(element, ResponseLimitCountHandler.TAG_NAME);
	    if (nodeList.size() > 0) {
	      handler = maker.lookup(ResponseLimitCountHandler.TAG_NAME);
	      ResponseLimitCount responseLimitCount = (ResponseLimitCount)handler.unmarshal((Element)nodeList
	          .elementAt(0));
	      if (responseLimitCount != null) {
	        obj.setResponseLimitCount(responseLimitCount);
	      }
	    }
	    
	    nodeList = XMLUtils.getChildElementsByTagName(element, ResponseLimitVectorHandler.TAG_NAME);
	    if (nodeList.size() > 0) {
	      handler = maker.lookup(ResponseLimitVectorHandler.TAG_NAME);
	      ResponseLimitVector responseLimitVector = (ResponseLimitVector)handler.unmarshal((Element)nodeList
	          .elementAt(0));
	      if (responseLimitVector != null) {
	        obj.setResponseLimitVector(responseLimitVector);
	      }
	    }

		return obj;
	}

	public void marshal(RegistryObject object, Element parent) {
		GetChangeRecords getChangeRecords = (GetChangeRecords)object;

		// Only non-null parts are written, in this order: requestingNode, changesAlreadySeen,
		// responseLimitCount, responseLimitVector.
		Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),TAG_NAME);
		AbstractHandler handler = null;

		RequestingNode requestingNode = getChangeRecords.getRequestingNode();
		if (requestingNode != null) {
			handler = maker.lookup(RequestingNodeHandler.TAG_NAME);
			handler.marshal(requestingNode, element);
		}

		ChangesAlreadySeen changesAlreadySeen = getChangeRecords.getChangesAlreadySeen();
		if (changesAlreadySeen != null) {
			handler = maker.lookup(ChangesAlreadySeenHandler.TAG_NAME);
			handler.marshal(changesAlreadySeen, element);
		}

		ResponseLimitCount responseLimitCount = getChangeRecords.getResponseLimitCount();
		if(responseLimitCount != null) {
			handler = maker.lookup(ResponseLimitCountHandler.TAG_NAME);
			handler.marshal(responseLimitCount, element);
		}

		ResponseLimitVector responseLimitVector = getChangeRecords.getResponseLimitVector();
		if (responseLimitVector != null) {
			handler = maker.lookup(ResponseLimitVectorHandler.TAG_NAME);
			handler.marshal(responseLimitVector, element);
		}


		// The request element is appended even when all four parts are null.
		parent.appendChild(element);
	}

}
