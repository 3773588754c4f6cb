/*
 * Holds the notifying node and the high water marks it offers in a notify_changeRecordsAvailable
 * request. Both fields start null and are set independently, with no check that either is present.
 */
package jeus.uddi.judy.datatype.request;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The notify_changeRecordsAvailable request.
 */
public class NotifyChangeRecordsAvailable implements RegistryObject {

	private NotifyingNode notifyingNode;
	private ChangesAvailable changesAvailable;

	public NotifyingNode getNotifyingNode() {
		return notifyingNode;
	}

	public void setNotifyingNode(NotifyingNode notifyingNode) {
		this.notifyingNode = notifyingNode;
	}

	public ChangesAvailable getChangesAvailable() {
		return changesAvailable;
	}

	public void setChangesAvailable(ChangesAvailable changesAvailable) {
		this.changesAvailable = changesAvailable;
	}
}
