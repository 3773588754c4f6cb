/*
 * Supplies username and password authentication for XWSS by passing a PasswordValidationCallback
 * to a container callback handler that is loaded by class name when the adapter is constructed.
 * The handler class is looked up first through the thread's context class loader and then through
 * this class's own loader. If neither loader can load and instantiate it, the field stays null and
 * every plaintext authenticate call throws an XWSSecurityException. Digest authentication always
 * throws. The static addRealmAuthenticationAdapter writes a META-INF/services entry naming this
 * class into a module's archive.
 */
package jeus.webservices.wsit.wss.impl.misc;

import com.sun.xml.wss.RealmAuthenticationAdapter;
import com.sun.xml.wss.XWSSecurityException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.message.callback.PasswordValidationCallback;

import jeus.management.j2ee.J2EEModule;
import jeus.util.logging.JeusLogger;

public class JEUSRealmAuthenticationAdapter extends RealmAuthenticationAdapter {

    public static final String className = JEUSRealmAuthenticationAdapter.class.getName();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
    private CallbackHandler jeusCallbackHandler = null;
    /**
     * Loaded reflectively by this name, and the same name is quoted in the failure message of
     * authenticate.
     */
    private static String callbackHandlerClassName = "jeus.security.jmac.callback.ContainerCallbackHandler";

    public JEUSRealmAuthenticationAdapter() {
        jeusCallbackHandler = loadJEUSHandler();
    }

    protected CallbackHandler loadJEUSHandler() {
        Class ret = null;
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                if (loader != null) {
                    ret = loader.loadClass(callbackHandlerClassName);
                }
            } catch (ClassNotFoundException e1) {
            }


            // A null context loader, or a ClassNotFoundException from it, leaves ret null, so the
            // search falls through to this class's own loader.
            if (ret == null) {
                loader = this.getClass().getClassLoader();
            } else {
                return (CallbackHandler) ret.newInstance();
            }

            // A ClassNotFoundException from this second lookup ends the search with null, and
            // instantiation or access failures also yield null instead of propagating.
            ret = loader.loadClass(callbackHandlerClassName);

            if (ret == null)
                return null;
            return (CallbackHandler) ret.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException iex) {
            return null;
        } catch (IllegalAccessException ex) {
            return null;
        }
    }

    public boolean authenticate(Subject callerSubject,
                                String username,
                                String password) throws XWSSecurityException {
        if (jeusCallbackHandler != null) {
            // Allow Jeus to do password validation
            PasswordValidationCallback callback = new PasswordValidationCallback(callerSubject, username, password.toCharArray());
            try {
                jeusCallbackHandler.handle(new Callback[] { callback });
            } catch (Exception e) {
                throw new XWSSecurityException(e);
            }
            // The handler reports the outcome by setting the callback's result, which is returned
            // unchanged: false means the credentials were rejected, while exceptions from the
            // handler arrive wrapped in XWSSecurityException.
            return callback.getResult();
        }

        throw new XWSSecurityException("Internal Error: Username Authentication Failed: Could not Locate/Load CallbackHandler: " + callbackHandlerClassName);
    }

    public boolean authenticate(Subject callerSubject, String username, String passwordDigest, String nonce, String createdAt) throws XWSSecurityException {
        throw new XWSSecurityException("Not Yet Supported: Digest Authentication not yet supported in JEUSRealmAuthenticationAdapter");
    }

    private static final String fs = File.separator;
    
    private static final String UsernameAuthenticator
        = "com.sun.xml.xwss.RealmAuthenticator";

    public static void addRealmAuthenticationAdapter(J2EEModule module) {
        // Builds the META-INF/services path under the module's root archive and creates each
        // missing directory; a directory that could not be created shows up as an IOException when
        // the file is written below.
        String metainfUri = module.getRootArchive().getArchiveUri() + fs + "META-INF";
        File metainfFile = new File(metainfUri);

        if(!metainfFile.exists())
            metainfFile.mkdir();

        String servicesUri = metainfUri + fs + "services";
        File servicesFile = new File(servicesUri);

        if(!servicesFile.exists())
            servicesFile.mkdir();

        // The file is named after the authenticator type and holds one line with this class's
        // name, following the META-INF/services provider-file layout.
        File usernameAuthenticatorFile = new File(servicesFile,
                                    UsernameAuthenticator);

        try {
            // An existing file is left untouched, so an entry already in the module is never
            // overwritten and repeated calls write it only once.
            if (!usernameAuthenticatorFile.exists()) {
                try (FileWriter fw = new FileWriter(usernameAuthenticatorFile)) {
                    fw.write(className + "\n");
                }
            } 
        } catch(IOException ioex) {
            // Write failures are only logged at finest level and are not rethrown to the caller.
            logger.finest("Failed to add RealmAuthenticationAdapter. File not found : "
                + usernameAuthenticatorFile.getAbsolutePath());
        }
    }
}
