package jeus.webservices.naming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.naming.BinaryRefAddr;
import javax.naming.Reference;

import jeus.webservices.descriptor.j2ee.client.ServiceRef;
import jeus.webservices.descriptor.jeusdd.client.ServiceClient;
import jeus.webservices.jaxrpc.naming.ServiceReferenceFactory;

/**
 * The reference bound in JNDI for a JAX-RPC service-ref: a javax.xml.rpc.Service made by
 * {@link ServiceReferenceFactory} from the serialised service-ref ("service-ref-xml") and, when
 * there is one, the serialised client DD entry ("service-client-xml").
 */
public class ServiceReference extends Reference {

    private final ServiceClient extDD;

    public ServiceReference(ServiceRef serviceRef, ServiceClient serviceClient) throws IOException {
        super("javax.xml.rpc.Service", ServiceReferenceFactory.class.getName(), null);
        this.extDD = serviceClient;
        add(new BinaryRefAddr("service-ref-xml", serialize(serviceRef)));
        if (serviceClient != null) {
            add(new BinaryRefAddr("service-client-xml", serialize(serviceClient)));
        }
    }

    /** The client DD entry the reference carries, or null. */
    public ServiceClient getExtDD() {
        return extDD;
    }

    private static byte[] serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }
}
