// Stand-in for the host server's XA resource of imported transactions: the transaction of each
// Xid, in memory, attached to the thread that starts it.
package jeus.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class TMXAResource implements XAResource {

    /** The transactions of all resources, by Xid. */
    private static final Map<Xid, TransactionManagerImpl.Tx> transactions = new ConcurrentHashMap<Xid, TransactionManagerImpl.Tx>();

    private int timeout;

    private static TransactionManagerImpl.Tx require(Xid xid) throws XAException {
        TransactionManagerImpl.Tx tx = transactions.get(xid);
        if (tx == null) {
            throw new XAException(XAException.XAER_NOTA);
        }
        return tx;
    }

    /** Takes the transaction off the thread it is attached to, if that is the calling one. */
    private static void detach(TransactionManagerImpl.Tx tx) {
        if (TransactionManagerImpl.txManager.getTransaction() == tx) {
            TransactionManagerImpl.txManager.suspend();
        }
    }

    /** Attaches the transaction of the Xid, a new one with this resource's timeout for an unknown Xid, to the calling thread. */
    public void start(Xid xid, int flags) {
        TransactionManagerImpl.txManager.resume(transactions.computeIfAbsent(xid, unknown -> new TransactionManagerImpl.Tx(timeout)));
    }

    public void end(Xid xid, int flags) throws XAException {
        detach(require(xid));
    }

    public int prepare(Xid xid) throws XAException {
        TransactionManagerImpl.Tx tx = require(xid);
        detach(tx);
        tx.status = Status.STATUS_PREPARED;
        return XA_OK;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        TransactionManagerImpl.Tx tx = require(xid);
        if (!onePhase && tx.status != Status.STATUS_PREPARED) {
            throw new XAException(XAException.XAER_PROTO);
        }
        detach(tx);
        transactions.remove(xid);
        try {
            tx.commit();
        } catch (RollbackException e) {
            throw new XAException(XAException.XA_RBROLLBACK);
        }
    }

    public void rollback(Xid xid) throws XAException {
        TransactionManagerImpl.Tx tx = require(xid);
        detach(tx);
        transactions.remove(xid);
        tx.rollback();
    }

    public void forget(Xid xid) throws XAException {
        detach(require(xid));
        transactions.remove(xid);
    }

    public Xid[] recover(int flag) {
        List<Xid> prepared = new ArrayList<Xid>();
        for (Map.Entry<Xid, TransactionManagerImpl.Tx> entry : transactions.entrySet()) {
            if (entry.getValue().status == Status.STATUS_PREPARED) {
                prepared.add(entry.getKey());
            }
        }
        return prepared.toArray(new Xid[0]);
    }

    public boolean isSameRM(XAResource other) {
        return other instanceof TMXAResource;
    }

    public int getTransactionTimeout() {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) {
        timeout = seconds;
        return true;
    }
}
