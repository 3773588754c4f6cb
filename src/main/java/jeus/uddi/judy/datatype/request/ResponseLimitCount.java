package jeus.uddi.judy.datatype.request;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The most change records a get_changeRecords answer may hold.
 */
public class ResponseLimitCount implements RegistryObject {

	private int responseLimitCount;

	public int getResponseLimitCount() {
		return responseLimitCount;
	}

	public void setResponseLimitCount(int responseLimitCount) {
		this.responseLimitCount = responseLimitCount;
	}
}
