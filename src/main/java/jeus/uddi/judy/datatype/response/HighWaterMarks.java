/*
 * Holds the high water marks of a get_highWaterMarks answer in insertion order. The getter exposes
 * the backing Vector itself, which starts empty rather than null.
 */
package jeus.uddi.judy.datatype.response;

import java.util.Vector;

import jeus.uddi.judy.datatype.HighWaterMark;
import org.apache.juddi.datatype.RegistryObject;

/**
 * The highWaterMarks answer of get_highWaterMarks.
 */
public class HighWaterMarks implements RegistryObject {

	private Vector<HighWaterMark> highWaterMarkVector = new Vector<HighWaterMark>();

	public void addHighWaterMark(HighWaterMark highWaterMark) {
		highWaterMarkVector.add(highWaterMark);
	}

	public Vector<HighWaterMark> getHighWaterMarkVector() {
		return highWaterMarkVector;
	}
}
