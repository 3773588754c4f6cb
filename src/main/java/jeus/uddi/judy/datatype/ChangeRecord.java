package jeus.uddi.judy.datatype;

import org.apache.juddi.datatype.RegistryObject;

/**
 * A replication change record: its changeID (the originating node and USN), whether an acknowledgement is requested, and the one payload it carries.
 */
public class ChangeRecord implements RegistryObject {

	private boolean acknowledgementRequested;
	private String nodeID;
	private int originatingUSN;
	private RegistryObject payload;

	public boolean isAcknowledgementRequested() {
		return acknowledgementRequested;
	}

	public void setAcknowledgementRequested(boolean acknowledgementRequested) {
		this.acknowledgementRequested = acknowledgementRequested;
	}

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

	public RegistryObject getPayload() {
		return payload;
	}

	public void setPayload(RegistryObject payload) {
		this.payload = payload;
	}
}
