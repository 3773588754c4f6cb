// Stand-in for the host server's runner and licence check: no licence is installed here, so every
// edition check answers false.
package jeus.util;

public class Runner {

    public static final int LIC_EDITION_STANDARD = 1;

    public static boolean checkLicenseEdition(int edition) {
        return false;
    }

    public static void getLicenseInfo() {
        System.err.println("No licence of the application server is installed.");
    }
}
