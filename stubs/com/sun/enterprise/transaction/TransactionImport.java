// Stand-in for the application server's transaction import interface (not served in this package):
// the calls through which WS-AT imports a transaction into the server's transaction manager.
package com.sun.enterprise.transaction;

import javax.resource.spi.XATerminator;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public interface TransactionImport {

    void recreate(Xid xid, long timeout);

    void release(Xid xid);

    XATerminator getXATerminator();

    int getTransactionRemainingTimeout() throws SystemException;

    String getTxLogLocation();

    void registerRecoveryResourceHandler(XAResource xaResource);
}
