package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;

import jeus.uddi.judy.datatype.request.DoPing;

import org.w3c.dom.Element;

/**
 * DoPing marshaller/unmarshaller
 *
 */
public class DoPingHandler extends AbstractHandler{

    public static final String TAG_NAME = "do_ping";
    private HandlerMaker maker = null;

    public DoPingHandler(HandlerMaker maker) {
    this.maker = maker;
  }

  /**
   * Any content of the do_ping element is ignored. Each call returns a new DoPing without reading
   * the element.
   */
  public RegistryObject unmarshal(Element element) {
    DoPing obj = new DoPing();

    return obj;
  }

  public void marshal(RegistryObject object, Element parent) {
    parent.appendChild(parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), TAG_NAME));
  }

}
