// Stand-in for the host server's JMAC callback handler, which validates passwords against the
// server's security realm: here a properties file of user=password lines, named by the setting
// jeus.security.users; without that file every password is refused. It supports no other callback.
package jeus.security.jmac.callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.message.callback.PasswordValidationCallback;

public class ContainerCallbackHandler implements CallbackHandler {

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        Properties users = new Properties();
        String file = System.getProperty("jeus.security.users");
        if (file != null && new File(file).isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                users.load(in);
            }
        }
        for (Callback callback : callbacks) {
            if (!(callback instanceof PasswordValidationCallback)) {
                throw new UnsupportedCallbackException(callback, "only passwords are validated in this stand-in");
            }
            PasswordValidationCallback validation = (PasswordValidationCallback) callback;
            String password = users.getProperty(validation.getUsername());
            validation.setResult(password != null && password.equals(new String(validation.getPassword())));
        }
    }
}
