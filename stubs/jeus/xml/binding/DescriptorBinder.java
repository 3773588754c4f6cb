// Stand-in for the host server's holder of an unmarshalled descriptor.
package jeus.xml.binding;

public class DescriptorBinder {

    private final Object object;

    public DescriptorBinder(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
