/*
 * Drives the end of a transaction through its coordinator: commit, rollback, and the split prepare
 * and commit steps used when the transaction is finished through XA. commit and rollback take the
 * coordinator from the caller or, if it is null, from TMServer for the current thread. They then
 * cancel its active timer, run the completion steps, destroy the coordinator and always dissociate
 * the transaction id from the thread in a finally block. Outcomes are tracked as small byte codes
 * (0 committed, 1 rolled back, 4 unknown, 10 rolled back by system), which commit turns into
 * exceptions and rollback returns as they are. prepareForXA and commitForXA are meant to be called
 * in that order on the same coordinator, and prepareForXA answers with XA return codes instead.
 */
package jeus.transaction;

import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.root.RootCoordinator;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.properties.JeusTMProperties;

public final class Terminator {
    /**
     * Shared by every method; each log call is guarded by isLoggable so that message argument
     * arrays are only built when the level is enabled.
     */
    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /**
     * Throws nothing on success. A rollback ends in RollbackException or SystemRollbackException,
     * a failed or uncertain commit ends in HeuristicMixedException, and a missing transaction ends
     * in IllegalStateException.
     */
    public static void commit(RootCoordinator coord) throws IllegalStateException, RollbackException, HeuristicMixedException {
        try {
            if (coord == null) {
                // A null argument means the caller wants the coordinator bound to the current
                // thread, looked up through TMServer.
                if (logger.isLoggable(JeusMessage_TM3._5101_LEVEL))
                    logger.logp(JeusMessage_TM3._5101_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5101);

                try {
                    coord = (RootCoordinator)TMServer.getCoordinator();
                } catch (InvalidTransactionException invalidTx) {
                    if (logger.isLoggable(JeusMessage_TM3._5102_LEVEL))
                        logger.logp(JeusMessage_TM3._5102_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5102);

                    // An InvalidTransactionException from the lookup is reported as a timed-out
                    // transaction, not passed through.
                    throw new IllegalStateException("this transaction is already timeout.");
                }
            } else {
                if (logger.isLoggable(JeusMessage_TM3._5103_LEVEL))
                    logger.logp(JeusMessage_TM3._5103_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5103, coord);
            }

            // The lookup itself can return null when the thread has no transaction, which is
            // checked separately here.
            if (coord == null) {
                if (logger.isLoggable(JeusMessage_TM3._5104_LEVEL))
                    logger.logp(JeusMessage_TM3._5104_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5104);

                throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM3._5104));
            }

            if (logger.isLoggable(JeusMessage_TM3._5105_LEVEL))
                logger.logp(JeusMessage_TM3._5105_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5105, coord.getGTID());

            // Every path below ends the transaction, so the timer is cancelled before
            // beforeCompletion runs.
            coord.cancelActiveTimer();

            try {
                // we need to do this even for rollback-only tx
                coord.beforeCompletion();
            } catch (IllegalStateException registerDeniedException) {
                if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                    logger.logp(JeusMessage_TM3._5106_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5106, new String[]{"commit()", coord.getGTID().toString(), TxStatus.getState(coord.getStatus())}, registerDeniedException);

                // beforeCompletion refused, so the context is disconnected and the method throws
                // without calling rollback or destroy on the coordinator.
                TMServer.disconnectContext();

                // rethrow as a rollback exception reflecting the current status
                if (coord.isRollbackOnlyBySystem()) {
                    // The exception type follows who marked the transaction:
                    // SystemRollbackException when the system set rollback-only, plain
                    // RollbackException otherwise; the status text and the original cause go along
                    // with it.
                    SystemRollbackException e = new SystemRollbackException(JeusMessageBundles.getMessage(JeusMessage_TM3._5125, new Object[]{TxStatus.getState(coord.getStatus())}));
                    e.initCause(registerDeniedException);
                    throw e;
                } else {
                    RollbackException e = new RollbackException(JeusMessageBundles.getMessage(JeusMessage_TM3._5125, new Object[]{TxStatus.getState(coord.getStatus())}));
                    e.initCause(registerDeniedException);
                    throw e;
                }
            }

            // Checked after beforeCompletion, so a rollback-only mark set during beforeCompletion
            // also sends the transaction down this path.
            if (coord.isRollbackOnly()) {
                final GTID gtid = coord.getGTID();
                // A null GTID counts as not timed out, which picks the non-timeout message below.
                boolean activeTimeout = gtid != null && gtid.isActiveTimedOut();

                if (logger.isLoggable(JeusMessage_TM3._5107_LEVEL))
                    logger.logp(JeusMessage_TM3._5107_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5107, new String[]{gtid == null ? "null" : gtid.toString(), String.valueOf(activeTimeout)});

                try {
                    // Rollback failures are swallowed here because the caller is told about the
                    // rollback through the exception thrown below in any case.
                    coord.rollback();
                } catch (IllegalStateException ignore) {
                    // ignored
                } catch (TMException rollbackException) {
                    // ignored
                }

                // Destroyed before throwing so the coordinator is released whatever the caller
                // does with the exception.
                coord.destroy();

                String exceptionMsg;
                if (activeTimeout)
                    exceptionMsg = JeusMessageBundles.getMessage(JeusMessage_TM3._5406);
                else
                    exceptionMsg = JeusMessageBundles.getMessage(JeusMessage_TM3._5410);

                if (coord.isRollbackOnlyBySystem())
                    throw new SystemRollbackException(exceptionMsg);
                else
                    throw new RollbackException(exceptionMsg);
            }

            // 0: committed, 1: rolled back, 4: unknown, 10: rolled back by system
            byte response = 0;
            // Keeps the failure behind response 4 so that it can become the cause of the
            // HeuristicMixedException.
            Throwable commitException = null;

            // The commit protocol depends on the resource count: none needs no commit, one uses
            // one-phase commit unless USE_2PC_ALWAYS is set, and two or more use two-phase commit.
            switch (coord.getNumResources()) {
                case 0:
                    if (logger.isLoggable(JeusMessage_TM3._5108_LEVEL))
                        logger.logp(JeusMessage_TM3._5108_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5108, coord.getGTID());

                    try {
                        // With no resources only afterCompletion runs. A SystemException from it
                        // turns the outcome into unknown (4), while an IllegalStateException
                        // leaves it as committed (0).
                        coord.afterCompletion(Status.STATUS_COMMITTED);
                    } catch (IllegalStateException e) {
                        // ignored
                    } catch (SystemException exception) {
                        response = 4;
                        commitException = exception;
                    }
                    break;
                case 1:
                    // There is no break outside this if, so with USE_2PC_ALWAYS true a single
                    // resource falls through into the two-phase path below.
                    if (!JeusTMProperties.USE_2PC_ALWAYS) {
                        if (logger.isLoggable(JeusMessage_TM3._5109_LEVEL))
                            logger.logp(JeusMessage_TM3._5109_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5109, coord.getGTID());

                        // Whatever onePhaseCommit returns is used directly as the outcome code; a
                        // value outside 0, 1, 4 and 10 reaches the default branch of the final
                        // switch.
                        response = coord.onePhaseCommit();
                        break;
                    }
                default:
                    // two-phase commit
                    if (logger.isLoggable(JeusMessage_TM3._5110_LEVEL))
                        logger.logp(JeusMessage_TM3._5110_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5110, coord.getGTID());

                    if (logger.isLoggable(JeusMessage_TM3._5111_LEVEL))
                        logger.logp(JeusMessage_TM3._5111_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5111, coord.getGTID());

                    // The prepare result uses the same byte codes as the outcome, plus 2, for
                    // which this method skips the commit phase.
                    byte prepareResult = coord.prepare();

                    if (logger.isLoggable(JeusMessage_TM3._5112_LEVEL))
                        logger.logp(JeusMessage_TM3._5112_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5112, new Object[]{coord.getGTID(), TxStatus.getState(prepareResult)});

                    switch (prepareResult) {
                        case 0:
                            if (logger.isLoggable(JeusMessage_TM3._5113_LEVEL))
                                logger.logp(JeusMessage_TM3._5113_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5113, coord.getGTID());

                            try {
                                // Any failure in the commit phase leaves the result undetermined,
                                // so it becomes 4 and is counted as an incomplete commit.
                                coord.commit();
                            } catch (IllegalStateException e) {
                                if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                                    logger.logp(JeusMessage_TM3._5106_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5106, new String[]{"commit()", coord.getGTID().toString(), TxStatus.getState(coord.getStatus())}, e);

                                response = 4;
                                commitException = e;

                            	JTAStatisticsProvider.incrementIncompleteCommitCount();
                            } catch (TMException e) {
                                response = 4;
                                commitException = e;

                                JTAStatisticsProvider.incrementIncompleteCommitCount();
                            }

                            break;
                        case 1:
                        // Both rollback results end in a rollback call, with failures ignored.
                        case 10:
                            if (logger.isLoggable(JeusMessage_TM3._5114_LEVEL))
                                logger.logp(JeusMessage_TM3._5114_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5114, coord.getGTID());

                            try {
                                coord.rollback();
                            } catch (IllegalStateException e) {
                                // ignored
                            } catch (TMException rollbackException) {
                                // ignored
                            }

                            // Keeping the prepare code tells the two cases apart later: 1 gives
                            // RollbackException and 10 gives SystemRollbackException.
                            response = prepareResult;
                            break;
                        // With result 2 nothing is committed through the resources, and only
                        // afterCompletion runs with STATUS_COMMITTED, as in the no-resource case.
                        case 2:
                            if (logger.isLoggable(JeusMessage_TM3._5115_LEVEL))
                                logger.logp(JeusMessage_TM3._5115_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5115, coord.getGTID());

                            try {
                                coord.afterCompletion(Status.STATUS_COMMITTED);
                            } catch (IllegalStateException e) {
                                // ignored
                            } catch (SystemException exception) {
                                response = 4;
                                commitException = exception;
                            }
                    } // end switch(prepareResult)
            } // end switch(coord.getNumResources())

            if (logger.isLoggable(JeusMessage_TM3._5116_LEVEL))
                logger.logp(JeusMessage_TM3._5116_LEVEL, Terminator.class.getSimpleName(), "commit", JeusMessage_TM3._5116, new Object[]{coord.getGTID(), TxStatus.getState(response)});

            // Runs before the outcome is turned into an exception, so every path that reaches here
            // destroys the coordinator.
            coord.destroy();

            switch (response) {
            case 0:
                break;
            case 1:
                throw new javax.transaction.RollbackException();
            case 10:
                throw new SystemRollbackException();
            // For example, a TMException from coord.commit() after prepare returned 0 gives
            // response 4, and the caller gets a HeuristicMixedException whose cause is that
            // TMException.
            case 4:
                HeuristicMixedException hme = new HeuristicMixedException();
                hme.initCause(commitException);
                throw hme;
            default:
                // Reached only for codes other than 0, 1, 4 and 10, which the one-phase path can
                // supply.
                throw new IllegalStateException("jeus internal tx status is unknown");
            }
        } finally {
            // Runs on every exit, including the IllegalStateException and rollback exceptions
            // thrown above, so the thread never keeps the transaction id.
            ThreadContexts.dissociateTransactionID();
        }
    }

    /**
     * Returns 1 when the rollback succeeded or beforehand found the coordinator in an illegal
     * state, and 4 when rollback raised a TMException. A missing transaction gives
     * IllegalStateException.
     */
    public static byte rollback(Coordinator coord) throws IllegalStateException {
        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM3._5117_LEVEL))
                logger.logp(JeusMessage_TM3._5117_LEVEL, Terminator.class.getSimpleName(), "rollback", JeusMessage_TM3._5117);

            try {
                coord = TMServer.getCoordinator();
            } catch (InvalidTransactionException invalidTx) {
                if (logger.isLoggable(JeusMessage_TM3._5118_LEVEL))
                    logger.logp(JeusMessage_TM3._5118_LEVEL, Terminator.class.getSimpleName(), "rollback", JeusMessage_TM3._5118);

                throw new IllegalStateException("this transaction is already timeout");
            }
        } else {
            if (logger.isLoggable(JeusMessage_TM3._5119_LEVEL))
                logger.logp(JeusMessage_TM3._5119_LEVEL, Terminator.class.getSimpleName(), "rollback", JeusMessage_TM3._5119, coord);
        }

        // Same null handling as commit: a failed lookup and a thread with no transaction both end
        // in IllegalStateException.
        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM3._5120_LEVEL))
                logger.logp(JeusMessage_TM3._5120_LEVEL, Terminator.class.getSimpleName(), "rollback", JeusMessage_TM3._5120);

            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM3._5120));
        } else {
            GTID gtid = coord.getGTID();
            // Locking the GTID serializes this rollback with any other code that synchronizes on
            // the same GTID object. Without a GTID there is nothing to lock on, so rollback0 runs
            // unlocked.
            if (gtid != null) {
                synchronized (gtid) {
                    return rollback0(coord);
                }
            }
        }

        return rollback0(coord);
    }

    /**
     * Holds the rollback steps shared by both branches of rollback; the finally block dissociates
     * the thread's transaction id even on the early return.
     */
    private static byte rollback0(Coordinator coord) throws IllegalStateException {
        try {
            if (logger.isLoggable(JeusMessage_TM3._5122_LEVEL))
                logger.logp(JeusMessage_TM3._5122_LEVEL, Terminator.class.getSimpleName(), "rollback", JeusMessage_TM3._5122, coord.getGTID());

            coord.cancelActiveTimer();

            byte status;

            try {
                coord.rollback();

                status = 1;
            } catch (IllegalStateException illegalStateException) {
                if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                    logger.logp(JeusMessage_TM3._5106_LEVEL, Terminator.class.getSimpleName(), "rollback", JeusMessage_TM3._5106, new String[]{"rollback()", coord.getGTID().toString(), TxStatus.getState(coord.getStatus())}, illegalStateException);

                // On an IllegalStateException the context is disconnected and 1 is returned at
                // once, so destroy is not reached on this path.
                TMServer.disconnectContext();

                return 1;
            } catch (TMException rollbackException) {
                // A TMException leaves the outcome unknown, but the coordinator is still destroyed
                // below.
                status = 4;
            }

            coord.destroy();

            return status;
        } finally {
            ThreadContexts.dissociateTransactionID();
        }
    }

    /**
     * Returns XA codes in a byte. XA_OK means the caller must still finish the transaction, for
     * example with commitForXA; a null coordinator gives XAER_NOTA. Unlike commit, this method
     * does not dissociate the thread's transaction id.
     */
    public static byte prepareForXA(RootCoordinator coord) {
        if (coord == null)
            return XAException.XAER_NOTA;

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "prepareForXA called for the GTID " + coord.getGTID());

        coord.cancelActiveTimer();

        try {
            // we need to do this even for rollback-only tx
            coord.beforeCompletion();
        } catch (IllegalStateException e) {
            if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                logger.logp(JeusMessage_TM3._5106_LEVEL, Terminator.class.getSimpleName(), "prepareForXA", JeusMessage_TM3._5106, new String[]{"prepareForXA()", coord.getGTID().toString(), TxStatus.getState(coord.getStatus())}, e);

            TMServer.disconnectContext();

            // A refused beforeCompletion is reported as a rollback for timeout, and the
            // coordinator is left undestroyed.
            return XAException.XA_RBTIMEOUT;
        }

        if (coord.isRollbackOnly()) {
            try {
                coord.rollback();
            } catch (IllegalStateException illegalStateException) {
                // ignored
            } catch (TMException rollbackException) {
                // ignored
            }

            coord.destroy();

            // A rollback-only transaction is rolled back and destroyed here, so the caller has no
            // second phase to run.
            return XAException.XA_RBROLLBACK;
        }

        byte response;
        switch (coord.getNumResources()) {
        case 0:
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "No resource for this tx, prepareForXA result is READ_ONLY for the GTID " + coord.getGTID());

            // With no resources the answer starts as read-only, and becomes XAER_RMERR only if
            // afterCompletion throws SystemException.
            response = XAResource.XA_RDONLY;
            try {
                coord.afterCompletion(Status.STATUS_COMMITTED);
            } catch (IllegalStateException e) {
                // ignored
            } catch (SystemException exception) {
                response = XAException.XAER_RMERR;
            }

            coord.destroy();

            return response;

        default:
            // Every resource count above zero, one included, goes through prepare here; there is
            // no one-phase shortcut as in commit.
            int result = coord.prepare();

            if (logger.isLoggable(JeusMessage_TM3._5124_LEVEL))
                logger.logp(JeusMessage_TM3._5124_LEVEL, Terminator.class.getSimpleName(), "prepareForXA", JeusMessage_TM3._5124);

            switch (result) {
            case 0:
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "prepareForXA result is XA_OK for the GTID " + coord.getGTID());

                // The coordinator is not destroyed on this path, which leaves it for the second
                // phase.
                return XAResource.XA_OK;
            case 1:
            case 10:
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "prepareForXA result is ROLLBACK for the GTID " + coord.getGTID());

                try {
                    coord.rollback();
                } catch (IllegalStateException illegalStateException) {
                    // ignored
                } catch (TMException rollbackException) {
                    // ignored
                }

                coord.destroy();

                // Results 1 and 10 both give XA_RBROLLBACK, so the XA caller cannot tell a system
                // rollback from any other.
                return XAException.XA_RBROLLBACK;
            case 2:
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "prepareForXA result is READ_ONLY for the GTID " + coord.getGTID());

                // Prepare result 2 maps to read-only, and the transaction is completed and
                // destroyed here.
                response = XAResource.XA_RDONLY;
                try {
                    coord.afterCompletion(Status.STATUS_COMMITTED);
                } catch (IllegalStateException e) {
                    // ignored
                } catch (SystemException exception) {
                    response = XAException.XAER_RMERR;
                }

                coord.destroy();
                return response;
            default:
                // Any other prepare result, for example 4, leaves the coordinator undestroyed and
                // returns XAER_RMERR.
                return XAException.XAER_RMERR;
            }
        }
    }

    /**
     * Second XA phase after a successful prepareForXA. It returns the internal codes: 0 when
     * committed, 4 when undetermined or when coord is null.
     */
    public static byte commitForXA(RootCoordinator coord) {
        if (coord == null)
            return 4;

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "commitForXA called for the GTID " + coord.getGTID());

        byte response = 0;

        coord.cancelActiveTimer();

        // With no resources there is nothing to commit, and only afterCompletion runs. A
        // SystemException from it gives 4, while an IllegalStateException still gives 0.
        switch (coord.getNumResources()) {
        case 0:
            try {
                coord.afterCompletion(Status.STATUS_COMMITTED);
            } catch (IllegalStateException e) {
                // ignored
            } catch (SystemException exception) {
                response = 4;
            }

            break;
        default:
            try {
                // Commits without preparing first, so it relies on prepareForXA having returned
                // XA_OK; either failure type gives 4 and is counted as an incomplete commit.
                coord.commit();
            } catch (IllegalStateException e) {
                if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                    logger.logp(JeusMessage_TM3._5106_LEVEL, Terminator.class.getSimpleName(), "commitForXA", JeusMessage_TM3._5106, new String[]{"commitForXA()", coord.getGTID().toString(), TxStatus.getState(coord.getStatus())}, e);

                response = 4;

        		JTAStatisticsProvider.incrementIncompleteCommitCount();
            } catch (TMException e) {
                response = 4;

                JTAStatisticsProvider.incrementIncompleteCommitCount();
            }
        }

        // Destroyed on every path that gets this far, whether the result is 0 or 4.
        coord.destroy();

        return response;
    }
}
