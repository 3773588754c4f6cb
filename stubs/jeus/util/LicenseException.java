// Stand-in for the host server's refusal of an unlicensed feature.
package jeus.util;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }
}
