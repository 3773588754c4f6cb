/*
 * Checks two plugins the way the web-services stack reaches them. First, a realm adapter is
 * registered for a module folder and then looked up through the thread's context class loader; it
 * must accept or refuse passwords against a user=password file named by the system property
 * jeus.security.users. Second, a transaction bridge is driven directly through begin and commit,
 * and then through Metro's TransactionImportManager, which imports a foreign Xid, detaches it from
 * the thread and completes it through the XA terminator. Each test undoes the thread-wide and
 * JVM-wide state it changes.
 */
package jeus.webservices.wsit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.Subject;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import com.sun.xml.ws.tx.at.common.TransactionImportManager;
import com.sun.xml.wss.RealmAuthenticationAdapter;
import com.sun.xml.wss.XWSSecurityException;

import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.J2EEModule;
import jeus.webservices.wsit.wss.impl.misc.JEUSRealmAuthenticationAdapter;
import jeus.webservices.wsit.ws.tx.common.TransactionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WsitPluginsTest {

    /**
     * JUnit gives every test a fresh empty directory and deletes it afterwards; here it serves as
     * the exploded module folder and also holds the users file.
     */
    @TempDir
    Path module;

    @Test
    void realmAdapterAsMetroFindsItHasTheHostCheckThePassword() throws Exception {
        // Registration must come before newInstance below, because the lookup can only see what
        // has already been put in the module folder.
        JEUSRealmAuthenticationAdapter.addRealmAuthenticationAdapter(new J2EEModule(new FileArchive(module.toFile())));
        Path users = module.resolve("users.properties");
        Files.write(users, "alice=wonderland\n".getBytes(StandardCharsets.UTF_8));
        // The property is global to the JVM, so it is cleared in the finally block; otherwise
        // later tests would still see this users file.
        System.setProperty("jeus.security.users", users.toString());
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // newInstance searches with the context class loader, so a loader rooted at the module
        // folder lets it find the adapter registered there. The original loader is kept as parent
        // so that library classes still resolve.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { module.toUri().toURL() }, original)) {
            thread.setContextClassLoader(loader);
            RealmAuthenticationAdapter adapter = RealmAuthenticationAdapter.newInstance(null);
            assertTrue(adapter.authenticate(new Subject(), "alice", "wonderland"));
            // The user exists but the password differs from the stored "wonderland", so this must
            // be false and not an exception.
            assertFalse(adapter.authenticate(new Subject(), "alice", "looking-glass"));
            // The digest variant with nonce and created time is expected to fail with
            // XWSSecurityException rather than return false.
            assertThrows(XWSSecurityException.class, () -> adapter.authenticate(new Subject(), "alice", "digest", "nonce", "created"));
        } finally {
            // try-with-resources closes the module loader before this block runs; restoring the
            // original loader keeps a closed loader from staying on the test thread.
            thread.setContextClassLoader(original);
            System.clearProperty("jeus.security.users");
        }
    }

    /**
     * Builds an Xid with format id 7 whose global and branch ids are both the single byte given.
     * The anonymous class does not override equals, so the test passes this same instance to every
     * import call.
     */
    private static Xid xid(final byte id) {
        return new Xid() {
            public int getFormatId() {
                return 7;
            }

            public byte[] getGlobalTransactionId() {
                return new byte[] { id };
            }

            public byte[] getBranchQualifier() {
                return new byte[] { id };
            }
        };
    }

    @Test
    void transactionBridgeReachesTheHostTransactionManager() throws Exception {
        TransactionManager manager = TransactionManager.getInstance();
        manager.setTransactionTimeout(30);
        manager.begin();
        assertEquals(Status.STATUS_ACTIVE, manager.getStatus());
        // The int arguments widen to the float overload with a delta of 1, so any remaining time
        // from 28 to 30 seconds passes after a 30-second timeout.
        assertEquals(29, manager.getTransactionRemainingTimeout(), 1);
        manager.commit();
        assertEquals(Status.STATUS_NO_TRANSACTION, manager.getStatus());

        // Metro's WS-AT finds the import calls by reflection, as it does on the server's manager.
        Constructor<TransactionImportManager> constructor =
                TransactionImportManager.class.getDeclaredConstructor(javax.transaction.TransactionManager.class);
        // The constructor is not public, so without setAccessible the newInstance call would throw
        // IllegalAccessException.
        constructor.setAccessible(true);
        TransactionImportManager imports = constructor.newInstance(manager);
        Xid xid = xid((byte) 1);
        // The timeout is passed in milliseconds, and the assertion below expects it back in
        // seconds: 60000 gives about 60.
        imports.recreate(xid, 60000);
        // Kept so the transaction's status can still be checked after release has detached it from
        // the thread.
        Transaction imported = manager.getTransaction();
        assertEquals(Status.STATUS_ACTIVE, manager.getStatus());
        assertEquals(60, manager.getTransactionRemainingTimeout(), 1);
        // Release only detaches the imported transaction from the thread; it stays open for the
        // terminator to complete.
        imports.release(xid);
        assertNull(manager.getTransaction());
        // The second argument asks for a one-phase commit, so no prepare call is needed first.
        imports.getXATerminator().commit(xid, true);
        assertEquals(Status.STATUS_COMMITTED, imported.getStatus());
        // Once the branch is committed its Xid is no longer known, so committing it again must
        // fail with XAER_NOTA.
        assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> imports.getXATerminator().commit(xid, true)).errorCode);
    }
}
