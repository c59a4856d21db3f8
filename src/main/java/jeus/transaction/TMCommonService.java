/*
 * Provides static helpers that tie the calling thread's transaction association, held by
 * ThreadContexts as a GTID, to the transaction manager. Suspending returns the thread's GTID and
 * clears it, and resuming puts a given GTID back, so a suspended GTID can be restored later.
 * Several checks treat a null or invalid GTID as no transaction. The timeout helpers work from the
 * thread's GTID, a given GTID or a given Transaction.
 */
package jeus.transaction;

import javax.transaction.xa.Xid;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

public class TMCommonService {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /**
     * A null data source is ignored without logging; otherwise it is registered with TMServer
     * under exportName.
     */
    public static void registerDataSource(XAResourceFactory dataSource, String exportName)
            throws TMException {
        if (dataSource == null) {
            return;
        }

        if (logger.isLoggable(JeusMessage_TM3._5705_LEVEL))
            logger.logp(JeusMessage_TM3._5705_LEVEL, "TMService", "registerDataSource", JeusMessage_TM3._5705,
                    new String[] {exportName, dataSource.toString()});

        TMServer.registerXAResourceReference(dataSource, exportName);

        if (logger.isLoggable(JeusMessage_TM3._5706_LEVEL))
            logger.logp(JeusMessage_TM3._5706_LEVEL, "TMService", "registerDataSource", JeusMessage_TM3._5706);
    }

    public static void associateNullTransaction() {
        if (logger.isLoggable(JeusMessage_TM3._5707_LEVEL))
            logger.logp(JeusMessage_TM3._5707_LEVEL, "TMService", "associateNullTransaction", JeusMessage_TM3._5707);

        ThreadContexts.dissociateTransactionID();
    }

    /**
     * tx must be a TransactionImpl, because any other Transaction type fails the cast with
     * ClassCastException.
     */
    public static void associateTransactionContext(javax.transaction.Transaction tx) {
        if (logger.isLoggable(JeusMessage_TM3._5708_LEVEL))
            logger.logp(JeusMessage_TM3._5708_LEVEL, "TMService", "associateTransactionContext", JeusMessage_TM3._5708,
                    tx);

        TMServer.associateThread(((TransactionImpl)tx).getGTID());
    }

    /**
     * The association is read before it is cleared, so the old GTID is returned, or null if the
     * thread had none.
     */
    public static GTID suspendCurrentTransaction() {
        if (logger.isLoggable(JeusMessage_TM3._5709_LEVEL))
            logger.logp(JeusMessage_TM3._5709_LEVEL, "TMService", "suspendCurrentTransaction",
                    JeusMessage_TM3._5709);

        GTID id = ThreadContexts.getAssociatedTransactionID();
        ThreadContexts.dissociateTransactionID();
        return id;
    }

    public static void resumeCurrentTransaction(GTID transaction) {
        if (logger.isLoggable(JeusMessage_TM3._5710_LEVEL))
            logger.logp(JeusMessage_TM3._5710_LEVEL, "TMService", "resumeCurrentTransaction",
                    JeusMessage_TM3._5710, transaction);

        ThreadContexts.associateTransactionID(transaction);
    }

    /**
     * Null and invalid GTIDs both count as the null transaction, so isAssociatedWithTransaction()
     * below is its exact negation.
     */
    public static boolean isAssociatedWithNullTransaction() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        boolean associated = (gtid == null || gtid.isInvalid());
        if (logger.isLoggable(JeusMessage_TM3._5711_LEVEL)) {
            logger.logp(JeusMessage_TM3._5711_LEVEL, "TMService", "isAssociatedWithNullTransaction",
                    JeusMessage_TM3._5711, associated);
        }
        return associated;
    }

    public static boolean isAssociatedWithTransaction()
    {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        return (gtid != null && !gtid.isInvalid());
    }

    /**
     * A TransactionImpl matches by GTID equality. A Transaction matches through a GTID built from
     * its global transaction id bytes. Any other type never matches.
     */
    public static boolean isAssociatedWithTransaction(javax.transaction.Transaction tx) {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();

        if (gtid == null || gtid.isInvalid()) {
            return false;
        }

        if (tx instanceof TransactionImpl) {
            TransactionImpl jeusTxImpl = (TransactionImpl) tx;
            return gtid.equals(jeusTxImpl.getGTID());
        }
        else if (tx instanceof Transaction) {
            Transaction jeusTx = (Transaction) tx;
            byte[] gtidBytes = jeusTx.getGlobalTransactionId();
            return gtidBytes != null && gtid.equals(new GTID(gtidBytes));
        }
        else {
            return false;
        }
    }

    public static void waitForRecovery() {
        TMServer.waitForRecovery();
    }

    /**
     * Uses the thread's current GTID; with no association the result is false.
     */
    public static boolean isTxTimeout() {
        GTID gtid = ThreadContexts.getAssociatedTransactionID();
        return gtid != null && gtid.isActiveTimedOut();
    }

    public static boolean isTxTimeout(javax.transaction.Transaction tx) {
        return (tx instanceof Transaction && ((Transaction)tx).isTimedOut());
    }

    public static boolean isTxTimeout(GTID gtid) {
        return gtid != null && gtid.isActiveTimedOut();
    }

    /**
     * Returns how far a Transaction has run past its timeout. For example, 7000 elapsed with a
     * timeout of 5000 gives 2000, and exactly at the timeout it gives 0. Before the timeout, or
     * for other Transaction types, it returns -1.
     */
    public static long getAfterTxTimeout(javax.transaction.Transaction tx) {
        if (tx instanceof Transaction) {
            Transaction jeusTx = (Transaction)tx;
            long afterTxTimeout = jeusTx.getElapseSinceBegin() - jeusTx.getTimeout();
            if (afterTxTimeout >= 0) {
                return afterTxTimeout;
            }
        }

        return -1;
    }

    public static boolean isTxAlive(GTID gtid) {
        return gtid != null && !gtid.isInvalid();
    }

    /**
     * Returns false for a null Xid, a null global transaction id or missing TM info. Otherwise the
     * id bytes are parsed as a GTID and the local TMInfo decides whether this TM generated it.
     */
    public static boolean isGeneratedAtThisTM(Xid xid) {
        if (xid == null)
            return false;

        byte[] gtidBytes = xid.getGlobalTransactionId();
        if (gtidBytes == null) {
            return false;
        }

        TMInfo tmInfo = TMServer.getTMInfo();
        if (tmInfo == null)
            return false;

        GTID jeusGtid = new GTID(gtidBytes);
        return tmInfo.isGeneratedAtThisTM(jeusGtid);
    }
}
