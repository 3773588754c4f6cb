// Stand-in for the host server's binding of the handler-chains of a port-component.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class HandlerChainsType {

    @XmlElement(name = "handler-chain")
    private List<HandlerChain> handlerChain = new ArrayList<HandlerChain>();

    public List<HandlerChain> getHandlerChain() {
        return handlerChain;
    }

    public static class HandlerChain {
        private List<PortComponentHandlerType> handler = new ArrayList<PortComponentHandlerType>();

        public List<PortComponentHandlerType> getHandler() {
            return handler;
        }
    }
}
