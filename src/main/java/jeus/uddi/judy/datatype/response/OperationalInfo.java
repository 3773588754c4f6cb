/*
 * Carries an entity's key, node ID, authorized name and three timestamps: created, modified, and
 * modified including children. All fields start null and are stored as given, so the Calendar
 * instances are shared with the caller rather than copied. Nothing checks the order of the
 * timestamps.
 */
package jeus.uddi.judy.datatype.response;

import java.util.Calendar;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The operational information of a registry entity.
 */
public class OperationalInfo implements RegistryObject {

	private String entityKey;
	private String nodeID;
	private String authorizedName;
	/**
	 * The getters return these Calendar objects themselves, so a caller that changes one also
	 * changes the stored time.
	 */
	private Calendar created;
	private Calendar modified;
	private Calendar modifiedIncludingChildren;

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public String getAuthorizedName() {
		return authorizedName;
	}

	public void setAuthorizedName(String authorizedName) {
		this.authorizedName = authorizedName;
	}

	public Calendar getCreated() {
		return created;
	}

	public void setCreated(Calendar created) {
		this.created = created;
	}

	public Calendar getModified() {
		return modified;
	}

	public void setModified(Calendar modified) {
		this.modified = modified;
	}

	public Calendar getModifiedIncludingChildren() {
		return modifiedIncludingChildren;
	}

	public void setModifiedIncludingChildren(Calendar modifiedIncludingChildren) {
		this.modifiedIncludingChildren = modifiedIncludingChildren;
	}
}
