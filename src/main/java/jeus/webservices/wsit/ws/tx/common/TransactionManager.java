/*
 * Adapts the JEUS transaction service to the JTA TransactionManager, XATerminator and
 * TransactionImport interfaces used by WS-TX. Thread-bound calls such as begin, commit, suspend
 * and resume are passed to the shared TransactionManagerImpl. Xid-based calls (prepare, commit,
 * rollback, forget and recover) go through one static TMXAResource. recreate associates an
 * imported Xid with the current thread and release suspends that association, so a caller brackets
 * work on an imported transaction with recreate then release. getInstance returns one static
 * instance, and getXATerminator returns that same object.
 */
package jeus.webservices.wsit.ws.tx.common;

import com.sun.enterprise.transaction.TransactionImport;

import javax.resource.spi.XATerminator;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.TMXAResource;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.TxHelper;

/**
 * TransactionManager is a class supporting transactional services for WS-TX.
 * <p/>
 * This class' instance is a singleton for JVM.
 *
 */
public class TransactionManager implements TransactionImport, javax.transaction.TransactionManager, XATerminator {
    /**
     * Shared XA resource used by release, by recreate when no positive timeout is given, and by
     * every XATerminator method.
     */
    private static TMXAResource xaResource = new TMXAResource();
    private static TransactionManagerImpl txManager = TransactionManagerImpl.txManager;
    /**
     * Declared after xaResource and txManager, so static initialization has already set both
     * fields when this instance is built.
     */
    private static TransactionManager singleton = new TransactionManager();

    public static TransactionManager getInstance() {
        return singleton;
    }

    public int getTransactionRemainingTimeout() throws SystemException {
        // Divides the helper's value by 1000 and truncates it, e.g. 2500 becomes 2.
        return (int) (TxHelper.getTransactionRemainingTimeout() / 1000);
    }

    public XATerminator getXATerminator() {
        return this;
    }

    public void recreate(Xid xid, long timeout) {
        try {
            // A positive timeout is divided by 1000 and truncated (4999 gives 4, 999 gives 0) and
            // set on a fresh TMXAResource before start. Zero or a negative value starts the Xid on
            // the shared resource without setting any timeout.
            if (timeout > 0) {
                TMXAResource xaRes = new TMXAResource();
                xaRes.setTransactionTimeout((int) (timeout / 1000));
                xaRes.start(xid, XAResource.TMNOFLAGS);  //special call - start any tx
            } else {
                xaResource.start(xid, XAResource.TMNOFLAGS); //special call - start any tx
            }
        } catch (Exception e) {
            // The method declares no checked exceptions, so any failure, including an XAException
            // from start, is wrapped in an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public void release(Xid xid) {
        try {
            // TMSUSPEND ends only the thread's association and leaves the branch in place, so
            // later prepare, commit or rollback calls can still act on this Xid.
            xaResource.end(xid, XAResource.TMSUSPEND); //suspend the association with the tx
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getTxLogLocation() {
        return TxHelper.getTxLogLocation();
    }

    public void registerRecoveryResourceHandler(XAResource xaResource) {
        txManager.registerRecoveryResourceHandler(xaResource);
    }

    public void begin() throws NotSupportedException, SystemException {
        txManager.begin();
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
        txManager.commit();
    }

    public int getStatus() throws SystemException {
        return txManager.getStatus();
    }

    public Transaction getTransaction() throws SystemException {
        return txManager.getTransaction();
    }

    public void resume(Transaction tx) throws InvalidTransactionException, IllegalStateException, SystemException {
        txManager.resume(tx);
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        txManager.rollback();
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException {
        txManager.setRollbackOnly();
    }

    public void setTransactionTimeout(int timeout) throws SystemException {
        txManager.setTransactionTimeout(timeout);
    }

    public Transaction suspend() throws SystemException {
        return txManager.suspend();
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        xaResource.commit(xid, onePhase);
    }

    public void forget(Xid xid) throws XAException {
        xaResource.forget(xid);
    }

    public int prepare(Xid xid) throws XAException {
        return xaResource.prepare(xid);
    }

    public Xid[] recover(int flag) throws XAException {
        return xaResource.recover(flag);
    }

    public void rollback(Xid xid) throws XAException {
        xaResource.rollback(xid);
    }
}
