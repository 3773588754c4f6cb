/*
 * Bundles a publisher assertion with its operational info and two flags, fromBusinessCheck and
 * toBusinessCheck, as one change record payload. The objects start null and the flags false until
 * set, and nothing here ties the flags to the assertion's content.
 */
package jeus.uddi.judy.datatype.response;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.datatype.assertion.PublisherAssertion;

/**
 * The change record payload of a publisher assertion.
 */
public class ChangeRecordPublisherAssertion implements RegistryObject {

	private PublisherAssertion publisherAssertion;
	private OperationalInfo operationalInfo;
	/**
	 * Both flags default to false when never set.
	 */
	private boolean fromBusinessCheck;
	private boolean toBusinessCheck;

	public PublisherAssertion getPublisherAssertion() {
		return publisherAssertion;
	}

	public void setPublisherAssertion(PublisherAssertion publisherAssertion) {
		this.publisherAssertion = publisherAssertion;
	}

	public OperationalInfo getOperationalInfo() {
		return operationalInfo;
	}

	public void setOperationalInfo(OperationalInfo operationalInfo) {
		this.operationalInfo = operationalInfo;
	}

	public boolean isFromBusinessCheck() {
		return fromBusinessCheck;
	}

	public void setFromBusinessCheck(boolean fromBusinessCheck) {
		this.fromBusinessCheck = fromBusinessCheck;
	}

	public boolean isToBusinessCheck() {
		return toBusinessCheck;
	}

	public void setToBusinessCheck(boolean toBusinessCheck) {
		this.toBusinessCheck = toBusinessCheck;
	}
}
