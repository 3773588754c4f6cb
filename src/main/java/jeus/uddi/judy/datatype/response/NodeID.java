/*
 * Wraps one node identifier string. It is null until setValue is called, and no format is checked.
 */
package jeus.uddi.judy.datatype.response;

import org.apache.juddi.datatype.RegistryObject;

/**
 * A node identifier.
 */
public class NodeID implements RegistryObject {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
