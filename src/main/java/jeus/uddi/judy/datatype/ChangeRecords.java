/*
 * Collects change records in the order they are added. The getter returns the backing Vector
 * itself, not a copy, so changes made through it show here.
 */
package jeus.uddi.judy.datatype;

import java.util.Vector;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The changeRecords list of a get_changeRecords answer.
 */
public class ChangeRecords implements RegistryObject {

	private Vector<ChangeRecord> changeRecordVector = new Vector<ChangeRecord>();

	public void addChangeRecord(ChangeRecord changeRecord) {
		changeRecordVector.add(changeRecord);
	}

	public Vector<ChangeRecord> getChangeRecordVector() {
		return changeRecordVector;
	}
}
