// Stand-in for the host server's login of its code subject around privileged work: no security
// manager runs here, so there is nobody to log in.
package jeus.security.util;

public class LoginUtil {

    public static void loginCodeSubjectWithRuntimeException() {
    }

    public static void logoutWithRuntimeException() {
    }
}
