/*
 * Wraps one node ID string. It is null until setValue is called, and no format is checked.
 */
package jeus.uddi.judy.datatype.request;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The node that sends get_changeRecords.
 */
public class RequestingNode implements RegistryObject {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
