package jeus.webservices.jaxws.tools.generator;

import java.util.List;

import jeus.webservices.jaxws.tools.util.WsdlFileInfo;
import jeus.xml.binding.jeusDD.PolicyConfigType;

/**
 * Writes the client WSIT configuration, META-INF/wsit-client.xml under the output folder, where a
 * client that has that folder on its class path finds it.
 */
public class ClientSideGenerator extends ServerSideGenerator {

    public ClientSideGenerator(List<PolicyConfigType> policies, WsdlFileInfo wsdlFileInfo, String destDir) {
        super(policies, wsdlFileInfo, destDir, "META-INF/wsit-client.xml", null);
    }
}
