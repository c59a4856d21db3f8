/*
 * Implements javax.transaction.UserTransaction for client code by delegating to TMClient and to
 * the RemoteGTID that TMClient.getRemoteGTID returns. Every instance method first runs
 * isAllowedUserTransaction, so a thread in a container-managed transaction context gets
 * IllegalStateException before anything else happens. setTransactionTimeout stores a timeout in
 * ThreadContexts, and begin reads it back through getNextTimeout. Status and rollback-only queries
 * read flags on the RemoteGTID directly rather than calling TMClient.
 */
package jeus.transaction.client;

import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import jeus.context.TransactionContext;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM4;

@SuppressWarnings("serial")
public final class ClientUserTransactionImpl implements UserTransaction, Serializable {

    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /**
     * Shared instance for callers; the class is final, so the protected constructor is reachable
     * only from this package.
     */
    public static final ClientUserTransactionImpl userTx = new ClientUserTransactionImpl();

    protected ClientUserTransactionImpl() {
        if (logger.isLoggable(JeusMessage_TM0._1101_LEVEL))
            logger.logp(JeusMessage_TM0._1101_LEVEL, "ClientUserTransactionImpl", "<init>", JeusMessage_TM0._1101);
    }

    /**
     * Guard at the top of every instance method; operation is only the name put into the
     * log message. The failure is an unchecked IllegalStateException, whatever exceptions the
     * calling method declares.
     */
    private void isAllowedUserTransaction(final String operation) {
        if (!TransactionContext.isUserTransactionAllowed()) {
            if (logger.isLoggable(JeusMessage_TM4._6522_LEVEL))
                logger.log(JeusMessage_TM4._6522_LEVEL,
                        "Current thread can't use UserTransaction({0}) due to be in container managed transaction context.",
                        operation);

            throw new IllegalStateException("UserTransaction is not allowed.");
        }
    }

    public final void begin() throws NotSupportedException, SystemException {
        isAllowedUserTransaction("begin");

        if (logger.isLoggable(JeusMessage_TM0._1102_LEVEL))
            logger.logp(JeusMessage_TM0._1102_LEVEL, "ClientUserTransactionImpl", "begin", JeusMessage_TM0._1102);

        // The timeout comes from ThreadContexts.getNextTimeout, where setTransactionTimeout stores
        // its value; the first argument is always null here.
        TMClient.create(null, ThreadContexts.getNextTimeout());

        if (logger.isLoggable(JeusMessage_TM0._1103_LEVEL))
            logger.logp(JeusMessage_TM0._1103_LEVEL, "ClientUserTransactionImpl", "begin", JeusMessage_TM0._1103);
    }

    public final void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
        isAllowedUserTransaction("commit");

        if (logger.isLoggable(JeusMessage_TM0._1104_LEVEL))
            logger.logp(JeusMessage_TM0._1104_LEVEL, "ClientUserTransactionImpl", "commit", JeusMessage_TM0._1104);

        // Completion and any failure reported through the declared exceptions are left to
        // TMClient.
        TMClient.commit();

        if (logger.isLoggable(JeusMessage_TM0._1105_LEVEL))
            logger.logp(JeusMessage_TM0._1105_LEVEL, "ClientUserTransactionImpl", "commit", JeusMessage_TM0._1105);
    }

    public final void rollback() throws IllegalStateException, SecurityException, SystemException {
        isAllowedUserTransaction("rollback");

        if (logger.isLoggable(JeusMessage_TM0._1106_LEVEL))
            logger.logp(JeusMessage_TM0._1106_LEVEL, "ClientUserTransactionImpl", "rollback", JeusMessage_TM0._1106);

        // Passed null, just as begin passes null to create.
        TMClient.rollback(null);

        if (logger.isLoggable(JeusMessage_TM0._1107_LEVEL))
            logger.logp(JeusMessage_TM0._1107_LEVEL, "ClientUserTransactionImpl", "rollback", JeusMessage_TM0._1107);
    }

    public final void setRollbackOnly() throws IllegalStateException, SystemException {
        isAllowedUserTransaction("setRollbackOnly");

        if (logger.isLoggable(JeusMessage_TM0._1108_LEVEL))
            logger.logp(JeusMessage_TM0._1108_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly", JeusMessage_TM0._1108);

        // Unlike getStatus, a missing or invalidated transaction is an error here rather than a
        // status.
        RemoteGTID rgtid = TMClient.getRemoteGTID();
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(JeusMessage_TM0._1109_LEVEL))
                logger.logp(JeusMessage_TM0._1109_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly", JeusMessage_TM0._1109);

            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1109));
        }
        // Only sets the flag on the RemoteGTID; nothing is sent to TMClient at this point.
        rgtid.setRollbackOnly();

        if (logger.isLoggable(JeusMessage_TM0._1110_LEVEL))
            logger.logp(JeusMessage_TM0._1110_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly", JeusMessage_TM0._1110);
    }

    /**
     * Static and without the isAllowedUserTransaction guard, so it needs no instance and also runs
     * inside a container-managed context. It throws IllegalStateException when the thread has no
     * valid RemoteGTID.
     */
    public static boolean getRollbackOnly() throws IllegalStateException {
        if (logger.isLoggable(JeusMessage_TM0._1111_LEVEL))
            logger.logp(JeusMessage_TM0._1111_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly", JeusMessage_TM0._1111);

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(JeusMessage_TM0._1112_LEVEL))
                logger.logp(JeusMessage_TM0._1112_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly", JeusMessage_TM0._1112);

            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1112));
        }
        final boolean isRollback = rgtid.isRollbackOnly();

        if (logger.isLoggable(JeusMessage_TM0._1113_LEVEL) && isRollback)
            logger.logp(JeusMessage_TM0._1113_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly", JeusMessage_TM0._1113, isRollback ? "" : "not ");

        return isRollback;
    }

    public final int getStatus() throws SystemException {
        isAllowedUserTransaction("getStatus");

        if (logger.isLoggable(JeusMessage_TM0._1114_LEVEL))
            logger.logp(JeusMessage_TM0._1114_LEVEL, "ClientUserTransactionImpl", "getStatus", JeusMessage_TM0._1114);

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        int state;
        if (rgtid != null && !rgtid.isInvalid()) {
            state = rgtid.getStatus();

            if (logger.isLoggable(JeusMessage_TM0._1116_LEVEL))
                logger.logp(JeusMessage_TM0._1116_LEVEL, "ClientUserTransactionImpl", "getStatus", JeusMessage_TM0._1116, TxStatus.getState(state));

        } else {
            // No transaction, or one already invalidated, reports STATUS_NO_TRANSACTION instead of
            // throwing.
            state = Status.STATUS_NO_TRANSACTION;

            if (logger.isLoggable(JeusMessage_TM0._1115_LEVEL))
                logger.logp(JeusMessage_TM0._1115_LEVEL, "ClientUserTransactionImpl", "getStatus", JeusMessage_TM0._1115);
        }
        return state;
    }

    public final void setTransactionTimeout(int transactionTimeout) throws SystemException {
        isAllowedUserTransaction("setTransactionTimeout");

        // Only negative values are rejected, with SystemException; zero passes this check and is
        // stored as 0.
        if (transactionTimeout < 0) {
            if (logger.isLoggable(JeusMessage_TM0._1117_LEVEL))
                logger.logp(JeusMessage_TM0._1117_LEVEL, "ClientUserTransactionImpl", "setTransactionTimeout", JeusMessage_TM0._1117, String.valueOf(transactionTimeout));

            throw new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1117, String.valueOf(transactionTimeout)));
        }

        // The JTA argument is in seconds and is stored multiplied by 1000, so 30 becomes 30000.
        ThreadContexts.setNextTimeout(transactionTimeout * 1000);

        if (logger.isLoggable(JeusMessage_TM0._1118_LEVEL))
            logger.logp(JeusMessage_TM0._1118_LEVEL, "ClientUserTransactionImpl", "setTransactionTimeout", JeusMessage_TM0._1118, String.valueOf(transactionTimeout));
    }
}
