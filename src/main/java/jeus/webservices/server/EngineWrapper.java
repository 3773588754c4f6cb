package jeus.webservices.server;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

/**
 * Hands a request's Axis message context to a tie's engine, for the kind of endpoint (servlet or
 * EJB) that serves it.
 */
public interface EngineWrapper {

    void invoke(AxisEngine engine, EndpointTie tie, MessageContext msgContext) throws Exception;
}
