package jeus.uddi.judy.datatype.response;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The USN a change got on its originating node.
 */
public class OriginatingUSN implements RegistryObject {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
