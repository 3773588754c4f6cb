// Stand-in for the host server's XA resource of imported transactions: the state of each branch, in memory.
package jeus.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class TMXAResource implements XAResource {

    public enum State { ACTIVE, SUSPENDED, ENDED, PREPARED }

    /** The branches of all resources, by Xid. */
    private static final Map<Xid, State> branches = new ConcurrentHashMap<Xid, State>();

    private int timeout;

    public static State getState(Xid xid) {
        return branches.get(xid);
    }

    private static State require(Xid xid) throws XAException {
        State state = branches.get(xid);
        if (state == null) {
            throw new XAException(XAException.XAER_NOTA);
        }
        return state;
    }

    /**
     * Flags are ignored here: a known Xid started with TMNOFLAGS is reset to ACTIVE instead of
     * failing with XAER_DUPID, and an unknown one under TMJOIN or TMRESUME is created instead of
     * failing with XAER_NOTA.
     */
    public void start(Xid xid, int flags) {
        branches.put(xid, State.ACTIVE);
    }

    public void end(Xid xid, int flags) throws XAException {
        require(xid);
        branches.put(xid, flags == TMSUSPEND ? State.SUSPENDED : State.ENDED);
    }

    public int prepare(Xid xid) throws XAException {
        require(xid);
        branches.put(xid, State.PREPARED);
        return XA_OK;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        if (!onePhase && require(xid) != State.PREPARED) {
            throw new XAException(XAException.XAER_PROTO);
        }
        branches.remove(xid);
    }

    public void rollback(Xid xid) throws XAException {
        require(xid);
        branches.remove(xid);
    }

    public void forget(Xid xid) throws XAException {
        require(xid);
        branches.remove(xid);
    }

    public Xid[] recover(int flag) {
        List<Xid> prepared = new ArrayList<Xid>();
        for (Map.Entry<Xid, State> entry : branches.entrySet()) {
            if (entry.getValue() == State.PREPARED) {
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
