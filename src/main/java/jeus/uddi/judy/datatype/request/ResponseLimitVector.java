package jeus.uddi.judy.datatype.request;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;
import org.apache.juddi.datatype.RegistryObject;

/**
 * The high water marks up to which changes are asked for.
 */
public class ResponseLimitVector implements RegistryObject {

	private Vector<HighWaterMark> highWaterMarkVector = new Vector<HighWaterMark>();

	public void addHighWaterMark(HighWaterMark highWaterMark) {
		highWaterMarkVector.add(highWaterMark);
	}

	public Vector<HighWaterMark> getHighWaterMarkVector() {
		return highWaterMarkVector;
	}
}
