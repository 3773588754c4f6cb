/*
 * Pairs a node ID with an originating USN. Both start unset (null and 0) until their setters are
 * called, and nothing checks or orders them.
 */
package jeus.uddi.judy.datatype;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The highest USN seen from one node.
 */
public class HighWaterMark implements RegistryObject {

	private String nodeID;
	private int originatingUSN;

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public int getOriginatingUSN() {
		return originatingUSN;
	}

	public void setOriginatingUSN(int originatingUSN) {
		this.originatingUSN = originatingUSN;
	}
}
