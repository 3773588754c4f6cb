/*
 * Groups the four parts of a get_changeRecords request, each held as its own wrapper object. Every
 * field stays null until set, and the setters accept any value, null included, so readers must
 * check each part before use.
 */
package jeus.uddi.judy.datatype.request;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The get_changeRecords request.
 */
public class GetChangeRecords implements RegistryObject {

	/**
	 * Wraps the requesting node's ID as a string value.
	 */
	private RequestingNode requestingNode;
	private ChangesAlreadySeen changesAlreadySeen;
	private ResponseLimitCount responseLimitCount;
	private ResponseLimitVector responseLimitVector;

	public RequestingNode getRequestingNode() {
		return requestingNode;
	}

	public void setRequestingNode(RequestingNode requestingNode) {
		this.requestingNode = requestingNode;
	}

	public ChangesAlreadySeen getChangesAlreadySeen() {
		return changesAlreadySeen;
	}

	public void setChangesAlreadySeen(ChangesAlreadySeen changesAlreadySeen) {
		this.changesAlreadySeen = changesAlreadySeen;
	}

	public ResponseLimitCount getResponseLimitCount() {
		return responseLimitCount;
	}

	public void setResponseLimitCount(ResponseLimitCount responseLimitCount) {
		this.responseLimitCount = responseLimitCount;
	}

	public ResponseLimitVector getResponseLimitVector() {
		return responseLimitVector;
	}

	public void setResponseLimitVector(ResponseLimitVector responseLimitVector) {
		this.responseLimitVector = responseLimitVector;
	}
}
