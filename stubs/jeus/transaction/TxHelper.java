// Stand-in for the host server's transaction helper.
package jeus.transaction;

public class TxHelper {

    /** @return the milliseconds left to the current transaction, 0 when it has no timeout or none runs */
    public static long getTransactionRemainingTimeout() {
        TransactionManagerImpl.Tx tx = (TransactionManagerImpl.Tx) TransactionManagerImpl.txManager.getTransaction();
        return tx == null || tx.deadline == 0 ? 0 : Math.max(0, tx.deadline - System.currentTimeMillis());
    }

    /** @return the folder of the transaction log */
    public static String getTxLogLocation() {
        return System.getProperty("jeus.transaction.log", System.getProperty("java.io.tmpdir"));
    }
}
