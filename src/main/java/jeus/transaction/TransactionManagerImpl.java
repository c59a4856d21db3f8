/*
 * Carries out the JTA TransactionManager calls for the current thread by handing each one to
 * TMServer, TMCommonService, Terminator or the context sender/receiver classes. begin creates a
 * root coordinator with the per-thread timeout that setTransactionTimeout stores in
 * ThreadContexts. commit and rollback leave the work and the dissociation to Terminator. The query
 * and marking methods look the thread's coordinator up through TMServer.getCoordinator, which can
 * end in two ways: no coordinator (null), or a thread still tied to a destroyed coordinator
 * (InvalidTransactionException). Each public method turns those two cases into its own result, so
 * the same thread state can give null, a status code or an exception, depending on the call.
 */
package jeus.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;

import jeus.transaction.sub.SubCoordinator;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM4;

/**
 * The server-side transaction manager. It keeps no state of its own: the transaction of a thread
 * is the GTID that ThreadContexts associates with it, and every call goes through TMServer, the
 * coordinator of that GTID and Terminator.
 */
public class TransactionManagerImpl implements TransactionManager {
    /**
     * Every log call below is wrapped in isLoggable, so arguments such as Thread.currentThread()
     * are only built for records that will be written.
     */
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    public TransactionManagerImpl() {
        if (logger.isLoggable(JeusMessage_TM4._6001_LEVEL))
            logger.logp(JeusMessage_TM4._6001_LEVEL, "TransactionManagerImpl", "<init>", JeusMessage_TM4._6001);
    }

    /**
     * Checks run in a fixed order: an uninitialized TMServer fails with SystemException before the
     * association check. A thread that already has a transaction gets NotSupportedException, so
     * begin never nests. The timeout comes from ThreadContexts.getNextTimeout(), which begin reads
     * without resetting it, so a value set once applies to every later begin on the same thread
     * until it is set again.
     */
    public void begin() throws NotSupportedException, SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6002_LEVEL))
            logger.logp(JeusMessage_TM4._6002_LEVEL, "TransactionManagerImpl", "begin", JeusMessage_TM4._6002);

        if (!TMServer.isInitialized())
            throw new SystemException("the transaction manager is not initialized.");

        // Association is checked through TMCommonService, not ThreadContexts directly, and it is
        // the same check resume uses to refuse a second transaction on the thread.
        if (TMCommonService.isAssociatedWithTransaction()) {
            if (logger.isLoggable(JeusMessage_TM4._6017_LEVEL))
                logger.logp(JeusMessage_TM4._6017_LEVEL, "TransactionManagerImpl", "begin", JeusMessage_TM4._6017,
                        Thread.currentThread());

            throw new NotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6017,
                    Thread.currentThread()));
        }

        // a timeout of 0 becomes jeus.tm.activeto inside TMServer
        TMServer.createRootCoordinator(null, ThreadContexts.getNextTimeout());

        if (logger.isLoggable(JeusMessage_TM4._6003_LEVEL))
            logger.logp(JeusMessage_TM4._6003_LEVEL, "TransactionManagerImpl", "begin", JeusMessage_TM4._6003);
    }

    /**
     * Only RollbackException and HeuristicMixedException get a log record here before being
     * rethrown unchanged. HeuristicRollbackException, SecurityException, IllegalStateException and
     * SystemException from Terminator pass through without one.
     */
    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6004_LEVEL))
            logger.logp(JeusMessage_TM4._6004_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6004);

        try {
            // null: Terminator takes the thread's coordinator and dissociates the thread afterwards
            Terminator.commit(null);
        } catch (RollbackException e) {
            if (logger.isLoggable(JeusMessage_TM4._6006_LEVEL))
                logger.logp(JeusMessage_TM4._6006_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6006, e);
            throw e;
        } catch (HeuristicMixedException e) {
            if (logger.isLoggable(JeusMessage_TM4._6007_LEVEL))
                logger.logp(JeusMessage_TM4._6007_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6007, e);
            throw e;
        }

        // Reached only when Terminator.commit returned normally, so this record marks a completed
        // commit.
        if (logger.isLoggable(JeusMessage_TM4._6005_LEVEL))
            logger.logp(JeusMessage_TM4._6005_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6005);
    }

    /**
     * Any result of Terminator.rollback other than 4 counts as success here. Exceptions thrown by
     * Terminator, such as IllegalStateException when the thread has no transaction, reach the
     * caller as they are.
     */
    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6020_LEVEL))
            logger.logp(JeusMessage_TM4._6020_LEVEL, "TransactionManagerImpl", "rollback", JeusMessage_TM4._6020);

        // 1: rolled back, 4: a resource failed to roll back (the coordinator is destroyed anyway)
        if (Terminator.rollback(null) == 4)
            throw new SystemException("a resource failed to roll back the transaction.");

        if (logger.isLoggable(JeusMessage_TM4._6021_LEVEL))
            logger.logp(JeusMessage_TM4._6021_LEVEL, "TransactionManagerImpl", "rollback", JeusMessage_TM4._6021);
    }

    /**
     * Both failure cases return null: a destroyed coordinator and no coordinator at all. A caller
     * cannot tell them apart from the result; only the log messages differ (6013 and 6014).
     */
    public javax.transaction.Transaction getTransaction() throws SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6012_LEVEL))
            logger.logp(JeusMessage_TM4._6012_LEVEL, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6012);

        Coordinator coord;
        try {
            coord = TMServer.getCoordinator();
        } catch (InvalidTransactionException e) {
            if (logger.isLoggable(JeusMessage_TM4._6013_LEVEL))
                logger.logp(JeusMessage_TM4._6013_LEVEL, "TransactionManagerImpl", "getTransaction",
                        JeusMessage_TM4._6013, Thread.currentThread());
            return null;
        }

        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM4._6014_LEVEL))
                logger.logp(JeusMessage_TM4._6014_LEVEL, "TransactionManagerImpl", "getTransaction",
                        JeusMessage_TM4._6014, Thread.currentThread());
            return null;
        }

        if (logger.isLoggable(JeusMessage_TM4._6015_LEVEL))
            logger.logp(JeusMessage_TM4._6015_LEVEL, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6015);
        // The object returned is the TransactionImpl that suspend also hands out and resume
        // accepts.
        return coord.getTransaction();
    }

    /**
     * Goes through currentCoordinator, so a thread without a usable coordinator gets
     * IllegalStateException rather than null.
     */
    public void setRollbackOnly() throws IllegalStateException, SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6022_LEVEL))
            logger.logp(JeusMessage_TM4._6022_LEVEL, "TransactionManagerImpl", "setRollbackOnly", JeusMessage_TM4._6022);

        currentCoordinator("setRollbackOnly").setRollbackOnly();
    }

    /**
     * Answers from the coordinator's own flag, not by comparing getStatus() with
     * STATUS_MARKED_ROLLBACK, and fails in the same way as setRollbackOnly when there is no
     * coordinator.
     */
    public boolean getRollbackOnly() throws IllegalStateException {
        return currentCoordinator("getRollbackOnly").isRollbackOnly();
    }

    /**
     * Returns the thread's coordinator, or refuses with IllegalStateException when the thread has
     * none or its coordinator was destroyed.
     */
    private Coordinator currentCoordinator(String method) throws IllegalStateException {
        // The method argument only names the source method in the log records, so a failure is
        // logged under setRollbackOnly or getRollbackOnly, whichever called.
        Coordinator coord;
        try {
            coord = TMServer.getCoordinator();
        } catch (InvalidTransactionException e) {
            if (logger.isLoggable(JeusMessage_TM4._6023_LEVEL))
                logger.logp(JeusMessage_TM4._6023_LEVEL, "TransactionManagerImpl", method, JeusMessage_TM4._6023,
                        Thread.currentThread());
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6023,
                    Thread.currentThread()));
        }

        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM4._6024_LEVEL))
                logger.logp(JeusMessage_TM4._6024_LEVEL, "TransactionManagerImpl", method, JeusMessage_TM4._6024,
                        Thread.currentThread());
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6024,
                    Thread.currentThread()));
        }
        return coord;
    }

    /**
     * No logging here. The three outcomes are: no coordinator gives STATUS_NO_TRANSACTION (6), a
     * live coordinator gives its own status code, and a destroyed one gives STATUS_UNKNOWN (5).
     */
    public int getStatus() throws SystemException {
        try {
            Coordinator coord = TMServer.getCoordinator();
            return coord == null ? Status.STATUS_NO_TRANSACTION : coord.getStatus();
        } catch (InvalidTransactionException e) {
            // the thread still holds a transaction whose coordinator is gone
            return Status.STATUS_UNKNOWN;
        }
    }

    /**
     * Zero is accepted and negatives are refused. The product uses a long, so even
     * Integer.MAX_VALUE seconds cannot overflow; for example, 30 seconds is stored as 30000 ms.
     * The value goes only into the thread-local that begin reads; a transaction already running on
     * the thread keeps its timeout.
     */
    public void setTransactionTimeout(int seconds) throws SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6025_LEVEL))
            logger.logp(JeusMessage_TM4._6025_LEVEL, "TransactionManagerImpl", "setTransactionTimeout",
                    JeusMessage_TM4._6025, String.valueOf(seconds));

        if (seconds < 0) {
            if (logger.isLoggable(JeusMessage_TM4._6026_LEVEL))
                logger.logp(JeusMessage_TM4._6026_LEVEL, "TransactionManagerImpl", "setTransactionTimeout",
                        JeusMessage_TM4._6026, String.valueOf(seconds));
            throw new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6026, String.valueOf(seconds)));
        }

        // applies to the next begin of this thread; 0 means the default active timeout
        ThreadContexts.setNextTimeout(seconds * 1000L);
    }

    /**
     * A destroyed coordinator is reported as a SystemException whose cause is the
     * InvalidTransactionException. A thread with no transaction gets null back, not an exception.
     */
    public javax.transaction.Transaction suspend() throws SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6028_LEVEL))
            logger.logp(JeusMessage_TM4._6028_LEVEL, "TransactionManagerImpl", "suspend", JeusMessage_TM4._6028);

        Coordinator coord;
        try {
            coord = TMServer.getCoordinator();
        } catch (InvalidTransactionException e) {
            SystemException se = new SystemException("this transaction is already timeout.");
            se.initCause(e);
            throw se;
        }

        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM4._6029_LEVEL))
                logger.logp(JeusMessage_TM4._6029_LEVEL, "TransactionManagerImpl", "suspend", JeusMessage_TM4._6029,
                        Thread.currentThread());
            return null;
        }

        // The transaction object is taken before TMCommonService.suspendCurrentTransaction() runs,
        // and this TransactionImpl is what resume later needs, because resume reads its GTID.
        TransactionImpl tx = coord.getTransaction();
        TMCommonService.suspendCurrentTransaction();

        if (logger.isLoggable(JeusMessage_TM4._6030_LEVEL))
            logger.logp(JeusMessage_TM4._6030_LEVEL, "TransactionManagerImpl", "suspend", JeusMessage_TM4._6030);
        return tx;
    }

    /**
     * Three checks run in order. A thread that already has a transaction gets
     * IllegalStateException. Anything that is not a TransactionImpl, null included (instanceof is
     * false), gets InvalidTransactionException. A GTID that TMCommonService no longer reports
     * alive, for example after a timeout, gets InvalidTransactionException as well.
     */
    public void resume(javax.transaction.Transaction tx)
            throws InvalidTransactionException, IllegalStateException, SystemException {
        if (logger.isLoggable(JeusMessage_TM4._6016_LEVEL))
            logger.logp(JeusMessage_TM4._6016_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6016, tx);

        if (TMCommonService.isAssociatedWithTransaction()) {
            if (logger.isLoggable(JeusMessage_TM4._6017_LEVEL))
                logger.logp(JeusMessage_TM4._6017_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6017,
                        Thread.currentThread());
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6017,
                    Thread.currentThread()));
        }

        if (!(tx instanceof TransactionImpl))
            throw new InvalidTransactionException("not a transaction of this transaction manager: " + tx);

        GTID gtid = ((TransactionImpl) tx).getGTID();
        if (!TMCommonService.isTxAlive(gtid)) {
            if (logger.isLoggable(JeusMessage_TM4._6018_LEVEL))
                logger.logp(JeusMessage_TM4._6018_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6018,
                        Thread.currentThread());
            throw new InvalidTransactionException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6018,
                    Thread.currentThread()));
        }

        // The thread is associated again only after all three checks pass, so a refused resume
        // leaves the thread without a transaction.
        TMCommonService.resumeCurrentTransaction(gtid);

        if (logger.isLoggable(JeusMessage_TM4._6019_LEVEL))
            logger.logp(JeusMessage_TM4._6019_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6019);
    }

    /**
     * Only a pass-through call; the factory is registered under the given name, with the two
     * arguments passed in the opposite order.
     */
    public void registerResource(String name, XAResourceFactory xaResourceFactory) throws TMException {
        TMCommonService.registerDataSource(xaResourceFactory, name);
    }

    /**
     * Both timeout paths end in TransactionTimeoutException: the timeout check before building the
     * context, and an IllegalStateException thrown while building it, which is kept as the cause.
     */
    public byte[] getTransactionContext() throws TransactionTimeoutException {
        if (TMCommonService.isTxTimeout())
            throw new TransactionTimeoutException();

        try {
            // the same bytes a server sends when it propagates the thread's transaction
            return ContextSenderReceiver.getPropagationContext();
        } catch (IllegalStateException e) {
            // the coordinator was destroyed after its timeout
            TransactionTimeoutException te = new TransactionTimeoutException();
            te.initCause(e);
            throw te;
        }
    }

    public void setTransactionContext(byte[] transactionContext) {
        // read as a propagated context: a transaction of this TM is associated with its root coordinator
        ContextSenderReceiver.readTMCtx(transactionContext);
    }

    /**
     * When the thread's coordinator is a SubCoordinator, the transaction is first registered with
     * its root; a root coordinator or no coordinator skips that step. A registration TMException
     * becomes TransactionRegistrationException, with the TMException kept as its cause.
     */
    public void clearTransactionContext() throws TransactionRegistrationException {
        try {
            // a transaction that came from another TM must be registered with its root before it is let go
            if (TMServer.getCoordinator() instanceof SubCoordinator)
                ServerContextSenderReceiver.checkTransaction();
        } catch (InvalidTransactionException e) {
            // destroyed already: nothing to register
        } catch (TMException e) {
            TransactionRegistrationException tre = new TransactionRegistrationException();
            tre.initCause(e);
            throw tre;
        } finally {
            // In finally, so the context is disconnected on every path, including a failed
            // registration and a destroyed coordinator.
            TMServer.disconnectContext();
        }
    }
}
