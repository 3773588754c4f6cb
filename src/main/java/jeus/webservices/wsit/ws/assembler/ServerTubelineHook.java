package jeus.webservices.wsit.ws.assembler;

import com.sun.xml.ws.api.server.ServerPipelineHook;

/**
 * The hook that an EJB endpoint's container offers to the server tubeline: Metro's pipeline hook,
 * whose monitoring and security steps pass the pipe on as it is (the EJB container itself applies
 * the bean's security and transaction).
 */
public class ServerTubelineHook extends ServerPipelineHook {
}
