// Stand-in for the host server's JMAC callback handler, which validates passwords against the
// server's security realm; no realm runs here, so it supports no callback.
package jeus.security.jmac.callback;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

public class ContainerCallbackHandler implements CallbackHandler {

    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        if (callbacks.length > 0) {
            throw new UnsupportedCallbackException(callbacks[0], "no security realm runs in this stand-in");
        }
    }
}
