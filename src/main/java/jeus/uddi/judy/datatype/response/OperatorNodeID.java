/*
 * Wraps the operator's node identifier as a string. It is null until setValue is called, and no
 * format is checked.
 */
package jeus.uddi.judy.datatype.response;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The node identifier of the operator.
 */
public class OperatorNodeID implements RegistryObject {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
