// Stand-in for the host server's transaction manager: one transaction per thread, kept in memory.
package jeus.transaction;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

public class TransactionManagerImpl implements TransactionManager {

    public static final TransactionManagerImpl txManager = new TransactionManagerImpl();

    private final ThreadLocal<Tx> current = new ThreadLocal<Tx>();
    private final ThreadLocal<Integer> timeout = new ThreadLocal<Integer>();
    final List<XAResource> recoveryResources = new ArrayList<XAResource>();

    static class Tx implements Transaction {
        int status = Status.STATUS_ACTIVE;
        /**
         * Never checked in this stub, so a transaction outlives its timeout, unlike JTA, where the
         * manager rolls it back.
         */
        final long deadline;

        Tx(int timeoutSeconds) {
            deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
        }

        public void commit() throws RollbackException {
            if (status == Status.STATUS_MARKED_ROLLBACK) {
                status = Status.STATUS_ROLLEDBACK;
                throw new RollbackException("marked for rollback");
            }
            status = Status.STATUS_COMMITTED;
        }

        public void rollback() {
            status = Status.STATUS_ROLLEDBACK;
        }

        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        public int getStatus() {
            return status;
        }

        public boolean enlistResource(XAResource xaRes) {
            // Returns false without enlisting, so commit and rollback never reach an XA resource,
            // unlike JTA.
            return false;
        }

        public boolean delistResource(XAResource xaRes, int flag) {
            return false;
        }

        public void registerSynchronization(Synchronization sync) {
            // Throws where JTA registers the callback.
            throw new UnsupportedOperationException("registerSynchronization");
        }
    }

    private Tx require() {
        Tx tx = current.get();
        if (tx == null) {
            throw new IllegalStateException("no transaction");
        }
        return tx;
    }

    public void begin() throws NotSupportedException {
        if (current.get() != null) {
            throw new NotSupportedException("a transaction is already active");
        }
        current.set(new Tx(timeout.get() == null ? 0 : timeout.get()));
    }

    public void commit() throws RollbackException {
        try {
            require().commit();
        } finally {
            current.remove();
        }
    }

    public void rollback() {
        require().rollback();
        current.remove();
    }

    public void setRollbackOnly() {
        require().setRollbackOnly();
    }

    public int getStatus() {
        Tx tx = current.get();
        return tx == null ? Status.STATUS_NO_TRANSACTION : tx.status;
    }

    public Transaction getTransaction() {
        return current.get();
    }

    public void resume(Transaction tx) {
        // Replaces any transaction already on the thread, where JTA throws IllegalStateException.
        current.set((Tx) tx);
    }

    public Transaction suspend() {
        Tx tx = current.get();
        current.remove();
        return tx;
    }

    public void setTransactionTimeout(int seconds) throws SystemException {
        timeout.set(seconds);
    }

    public void registerRecoveryResourceHandler(XAResource xaResource) {
        recoveryResources.add(xaResource);
    }
}
