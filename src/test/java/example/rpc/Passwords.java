package example.rpc;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSPasswordCallback;

/** The password of user alice, as both the client and the server know it. */
public class Passwords implements CallbackHandler {

    protected String password() {
        return "wonderland";
    }

    public void handle(Callback[] callbacks) {
        for (Callback callback : callbacks) {
            WSPasswordCallback passwordCallback = (WSPasswordCallback) callback;
            if ("alice".equals(passwordCallback.getIdentifier())) {
                passwordCallback.setPassword(password());
            }
        }
    }

    /** A client that has the password wrong. */
    public static class Wrong extends Passwords {
        protected String password() {
            return "looking-glass";
        }
    }
}
