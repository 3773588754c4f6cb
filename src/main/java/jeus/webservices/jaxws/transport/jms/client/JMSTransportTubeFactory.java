package jeus.webservices.jaxws.transport.jms.client;

import com.sun.xml.ws.api.pipe.ClientTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TransportTubeFactory;

/**
 * Gives JAX-WS clients the JMS transport for endpoint addresses of the "jms" scheme
 * (see {@link jeus.webservices.jaxws.transport.jms.JMSURI}).
 */
public class JMSTransportTubeFactory extends TransportTubeFactory {

    public Tube doCreate(ClientTubeAssemblerContext context) {
        String scheme = context.getAddress().getURI().getScheme();
        return "jms".equalsIgnoreCase(scheme) ? new JMSTransportTube(context.getCodec()) : null;
    }
}
