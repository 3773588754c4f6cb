package jeus.uddi.judy.datatype.request;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The get_highWaterMarks request.
 */
public class GetHighWaterMarks implements RegistryObject {
}
