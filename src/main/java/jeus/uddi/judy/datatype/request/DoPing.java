package jeus.uddi.judy.datatype.request;

import org.apache.juddi.datatype.RegistryObject;

/**
 * The do_ping request.
 */
public class DoPing implements RegistryObject {
}
