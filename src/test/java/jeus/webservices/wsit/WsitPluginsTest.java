/*
 * Checks two WSIT plug-ins against the host server. The first is the realm authentication adapter,
 * which registers itself as a service entry in a module directory and answers password checks. The
 * second is the transaction manager bridge, which runs a local begin and commit and then serves
 * Metro's TransactionImportManager. The test follows an imported transaction through recreate,
 * release, prepare, recover and commit, reading its per-Xid state from TMXAResource.
 */
package jeus.webservices.wsit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.Subject;
import javax.transaction.Status;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.sun.xml.ws.tx.at.common.TransactionImportManager;
import com.sun.xml.wss.XWSSecurityException;

import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.J2EEModule;
import jeus.transaction.TMXAResource;
import jeus.webservices.wsit.wss.impl.misc.JEUSRealmAuthenticationAdapter;
import jeus.webservices.wsit.ws.tx.common.TransactionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WsitPluginsTest {

    /**
     * JUnit injects a new temporary directory for each test, and the test uses it as the module
     * root.
     */
    @TempDir
    Path module;

    @Test
    void realmAdapterIsRegisteredAndLeavesPasswordsToTheHost() throws Exception {
        JEUSRealmAuthenticationAdapter.addRealmAuthenticationAdapter(new J2EEModule(new FileArchive(module.toFile())));
        Path entry = module.resolve("META-INF/services/com.sun.xml.xwss.RealmAuthenticator");
        // The entry uses the ServiceLoader provider format: the implementing class name on a line
        // of its own.
        assertEquals(JEUSRealmAuthenticationAdapter.className + "\n", new String(Files.readAllBytes(entry), StandardCharsets.UTF_8));

        JEUSRealmAuthenticationAdapter adapter = new JEUSRealmAuthenticationAdapter();
        // A plain password check answers false instead of throwing, while the digest form (digest,
        // nonce, created) throws XWSSecurityException.
        assertFalse(adapter.authenticate(new Subject(), "user", "secret"));
        assertThrows(XWSSecurityException.class, () -> adapter.authenticate(new Subject(), "user", "digest", "nonce", "created"));
    }

    /**
     * The format id is fixed, and both byte arrays hold only id, with fresh arrays on each call,
     * so Xids built from the same byte have equal contents but are distinct objects.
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
        // The timeout was set to 30 seconds; with a delta of 1, any remaining value from 28 to 30
        // passes, which covers the time spent since begin.
        assertEquals(29, manager.getTransactionRemainingTimeout(), 1);
        manager.commit();
        assertEquals(Status.STATUS_NO_TRANSACTION, manager.getStatus());

        // Metro's WS-AT finds the import calls by reflection, as it does on the server's manager.
        Constructor<TransactionImportManager> constructor =
                TransactionImportManager.class.getDeclaredConstructor(javax.transaction.TransactionManager.class);
        constructor.setAccessible(true);
        TransactionImportManager imports = constructor.newInstance(manager);
        Xid xid = xid((byte) 1);
        // A timeout of 0 is passed here. TMXAResource keeps the Xid's state, and the assertions
        // follow it: ACTIVE after recreate, SUSPENDED after release, and gone (null) after commit.
        imports.recreate(xid, 0);
        assertEquals(TMXAResource.State.ACTIVE, TMXAResource.getState(xid));
        imports.release(xid);
        assertEquals(TMXAResource.State.SUSPENDED, TMXAResource.getState(xid));
        assertEquals(XAResource.XA_OK, imports.getXATerminator().prepare(xid));
        // Recovery from TMSTARTRSCAN must list exactly this prepared Xid, so no other prepared Xid
        // may remain in the manager at this point.
        assertArrayEquals(new Xid[] { xid }, imports.getXATerminator().recover(XAResource.TMSTARTRSCAN));
        // false selects two-phase commit, which follows the prepare above.
        imports.getXATerminator().commit(xid, false);
        assertNull(TMXAResource.getState(xid));
    }
}
