// Stand-in for the host server's failure to validate an EJB descriptor.
package jeus.xml.binding.ejbHelper;

public class EJBDescriptorValidationException extends Exception {

    public EJBDescriptorValidationException(String message) {
        super(message);
    }
}
