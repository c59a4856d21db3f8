/*
 * Profile listener that reacts to a transaction's active timeout by interrupting the thread that
 * began it, while every other coordinator hook does nothing. When the timeout fires, it builds one
 * log line with the Xid and the timeout. It then either records that no begin thread is known, or
 * names that thread and interrupts it.
 */
package jeus.transaction.profile.sample;

import jeus.transaction.info.TransactionInfo;
import jeus.transaction.profile.CoordinatorProfileListener;
import jeus.util.logging.JeusLogger;

/**
 * Sample {@link CoordinatorProfileListener} implementation that interrupts
 * the thread that timed out.
 *
 */
public class ActiveTimeoutInterruptListener implements CoordinatorProfileListener {

    private final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.profile");

    /**
     * Only afterActiveTimeout acts; the before and after hooks for prepare, decision, commit,
     * one-phase commit, rollback and destroy, and beforeActiveTimeout, are all empty.
     */
    @Override
    public void beforePrepare(TransactionInfo transactionInfo) { }

    @Override
    public void afterPrepare(TransactionInfo transactionInfo) { }

    @Override
    public void beforeSetDecision(TransactionInfo transactionInfo) { }

    @Override
    public void afterSetDecision(TransactionInfo transactionInfo) { }

    @Override
    public void beforeCommit(TransactionInfo transactionInfo) { }

    @Override
    public void afterCommit(TransactionInfo transactionInfo) { }

    @Override
    public void beforeOnePhaseCommit(TransactionInfo transactionInfo) { }

    @Override
    public void afterOnePhaseCommit(TransactionInfo transactionInfo) { }

    @Override
    public void beforeRollback(TransactionInfo transactionInfo) { }

    @Override
    public void afterRollback(TransactionInfo transactionInfo) { }

    @Override
    public void beforeDestroy(TransactionInfo transactionInfo) { }

    @Override
    public void afterDestroy(TransactionInfo transactionInfo) { }

    @Override
    public void beforeActiveTimeout(TransactionInfo transactionInfo) { }

    /**
     * Logs the active timeout and interrupts the thread that began the
     * timed-out transaction, if that thread is known.
     */
    @Override
    public void afterActiveTimeout(TransactionInfo transactionInfo) {
        // May be null when the transaction's begin thread is unknown, which selects the log-only
        // branch below.
        Thread beginThread = transactionInfo.getBeginThread();
        StringBuilder logMessage = new StringBuilder(256);
        // The message labels the timeout value from TransactionInfo as milliseconds.
        logMessage.append("ActiveTimeoutInterruptListener#afterActiveTimeout is called. ").append("Transaction of which Xid is [").append(transactionInfo.getXid()).append("], ").append("active timeout is ").append(transactionInfo.getTimeout()).append("(ms)");
        if (beginThread == null) {
            logMessage.append(". Cannot find transaction begin thread.");
            logger.log(logMessage.toString());
        } else {
            logMessage.append(" and associated thread is ").append(beginThread).append(" is timed out. ").append("Interrupt this thread.");
            logger.log(logMessage.toString());
            // Interrupt only sets the thread's interrupt flag, or wakes it with
            // InterruptedException if it is blocked in sleep, wait or join; the listener does not
            // wait for the thread to react.
            beginThread.interrupt();
        }
    }
}
