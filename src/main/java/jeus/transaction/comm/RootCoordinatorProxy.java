/*
 * Serves the phase requests that a remote transaction manager sends for a global transaction in
 * which this server acts as a sub-coordinator. Each instance handler looks up the local
 * SubCoordinator by GTID through TMServer, runs the matching step on it and reduces the outcome to
 * a byte code. It then sends that code, tagged with the caller's ltid, over the link that the
 * TMLinkManager returns for the caller's TMInfo. When no sub-coordinator is found, handlers log it
 * and answer with a fixed code, while commit and rollback instead try to complete a recovered
 * sub-coordinator. The static methods take no link and send no reply.
 */
package jeus.transaction.comm;

import javax.transaction.Status;
import javax.transaction.SystemException;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_TM0.*;
import static jeus.util.message.JeusMessage_TM3.*;

/**
 * Holds no state besides the link manager, so one instance can serve requests for any number of
 * transactions.
 */
public final class RootCoordinatorProxy {
    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
    /**
     * Supplies the reply links. getLink is called again for every reply rather than cached, so
     * each answer uses the link the manager holds for that TMInfo at send time.
     */
    private final TMLinkManager manager;

    public RootCoordinatorProxy(TMLinkManager manager) {
        if (logger.isLoggable(_2801_LEVEL))
            logger.logp(_2801_LEVEL, "RootCoordinatorProxy", "<init>", _2801);

        this.manager = manager;
    }

    /**
     * Runs the synchronization phase and replies 0 when the sub-coordinator is not rollback-only
     * afterwards. It replies 1 when it is, when beforeCompletion throws IllegalStateException, or
     * when no sub-coordinator exists. The sub-coordinator is not destroyed here, so a later
     * prepare or commit request for the same GTID can still find it.
     */
    public void beforeCompletion(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2802_LEVEL))
            logger.logp(_2802_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2802,
                    tmServer.getGTID(ltid));

        Coordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        if (coord != null) {
            try {
                coord.beforeCompletion();

                // Checked only after beforeCompletion, because synchronizations run there can mark
                // the transaction rollback-only.
                if (coord.isRollbackOnly()) {
                    response = 1;
                } else {
                    response = 0;
                }
            } catch (IllegalStateException ise) {
                if (logger.isLoggable(_5106_LEVEL))
                    logger.logp(_5106_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _5106,
                            new String[]{"beforeCompletion()", coord.getGTID().toString(),
                                    TxStatus.getState(coord.getStatus())}, ise);

                // An IllegalStateException is answered the same way as a rollback-only
                // transaction.
                response = 1;
            }
        } else {
            if (logger.isLoggable(_2803_LEVEL))
                logger.logp(_2803_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2803, gtid);
            response = 1;
        }

        if (logger.isLoggable(_2804_LEVEL))
            logger.logp(_2804_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2804,
                    TxStatus.getState(response));

        // A failed send is only logged; unlike the prepare paths, no local rollback follows.
        try {
            manager.getLink(tmServer).beforeCompletionResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2805_LEVEL))
                logger.logp(_2805_LEVEL, "RootCoordinatorProxy", "beforeCompletion", _2805, tmServer, ex);
        }
    }


    /**
     * Prepares the sub-coordinator and replies with the code it returns, or 4 when none exists.
     * After the reply, code 2 completes the transaction locally: incomplete sub-transactions are
     * removed, afterCompletion runs with STATUS_COMMITTED and the sub-coordinator is destroyed.
     * Any other code leaves it in place for a later commit or rollback request.
     */
    public void prepare(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2806_LEVEL))
            logger.logp(_2806_LEVEL, "RootCoordinatorProxy", "prepare", _2806,
                    tmServer.getGTID(ltid));

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        if (coord != null) {
            coord.cancelActiveTimer();
            response = coord.prepare();
        } else {
            if (logger.isLoggable(_2808_LEVEL))
                logger.logp(_2808_LEVEL, "RootCoordinatorProxy", "prepare", _2808, gtid);

            response = 4;
        }

        if (logger.isLoggable(_2809_LEVEL))
            logger.logp(_2809_LEVEL, "RootCoordinatorProxy", "prepare", _2809,
                    TxStatus.getState(response));

        try {
            manager.getLink(tmServer).prepareResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2810_LEVEL))
                logger.logp(_2810_LEVEL, "RootCoordinatorProxy", "prepare", _2810, tmServer, ex);

            // An undelivered reply with a code other than 2 or 4 rolls the sub-coordinator back
            // and destroys it, then returns. Both rollback exceptions are swallowed so that
            // destroy still runs. coord cannot be null here, because a missing sub-coordinator
            // always yields 4. Example: prepare returns 0 and the send throws, so this block runs;
            // had it returned 2, the method would fall through to the local completion below.
            if (response != 2 && response != 4) {
                try {
                    coord.rollback();
                } catch (IllegalStateException ignored) {
                } catch (TMException ignored) {
                    //무시
                }

                coord.destroy();

                return;
            }
        }

        // Reached after a successful send and after a failed send of 2 or 4. Code 2 therefore
        // always completes locally, and a failed send of 4 does nothing further.
        if (coord != null && response == 2) {
            if (logger.isLoggable(_2811_LEVEL))
                logger.logp(_2811_LEVEL, "RootCoordinatorProxy", "prepare", _2811);

            coord.removeIncompletedSubTx();

            try {
                coord.afterCompletion(Status.STATUS_COMMITTED);
            } catch (IllegalStateException ignored) {
            } catch (SystemException se) {
                response = 4;
            }

            coord.destroy();
        }
    }


    /**
     * Follows the same flow as prepare, but the sub-coordinator runs beforeCompletion and prepare
     * in one call and the reply goes through beforeCompletionAndPrepareResponse.
     */
    public void beforeCompletionAndPrepare(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2845_LEVEL))
            logger.logp(_2845_LEVEL, "RootCoordinatorProxy", "beforeCompletionAndPrepare", _2845,
                    tmServer.getGTID(ltid));

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        if (coord != null) {
            coord.cancelActiveTimer();
            response = coord.beforeCompletionAndPrepare();
        } else {
            if (logger.isLoggable(_2808_LEVEL))
                logger.logp(_2808_LEVEL, "RootCoordinatorProxy",
                        "beforeCompletionAndPrepare", _2808, gtid);

            response = 4;
        }

        if (logger.isLoggable(_2813_LEVEL))
            logger.logp(_2813_LEVEL, "RootCoordinatorProxy", "beforeCompletionAndPrepare",
                    _2813, TxStatus.getState(response));

        try {
            manager.getLink(tmServer).beforeCompletionAndPrepareResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2810_LEVEL))
                logger.logp(_2810_LEVEL, "RootCoordinatorProxy",
                        "beforeCompletionAndPrepare", _2810, tmServer, ex);

            // Same rule as in prepare: an undelivered code other than 2 or 4 rolls back and
            // destroys the sub-coordinator. A missing sub-coordinator gives 4 and never enters
            // here.
            if (response != 2 && response != 4) {
                try {
                    coord.rollback();
                } catch (IllegalStateException ignored) {
                } catch (TMException ignored) {
                    //ignored
                }

                coord.destroy();

                return;
            }
        }

        // Code 2 completes locally and destroys the sub-coordinator, exactly as in prepare.
        if (coord != null && response == 2) {
            if (logger.isLoggable(_2814_LEVEL))
                logger.logp(_2814_LEVEL, "RootCoordinatorProxy",
                        "beforeCompletionAndPrepare", _2814);

            coord.removeIncompletedSubTx();

            try {
                coord.afterCompletion(Status.STATUS_COMMITTED);
            } catch (IllegalStateException ignored) {
            } catch (SystemException se) {
                response = 4;
            }

            coord.destroy();
        }
    }


    /**
     * Commits through commitSubCoordinator and reports true only for code 3. Delivery failures are
     * logged and nothing is undone, because the local commit has already run or failed by then.
     */
    public void commit(GTID gtid, TMInfo tmServer, long ltid) {

        if (logger.isLoggable(_2817_LEVEL))
            logger.logp(_2817_LEVEL, "RootCoordinatorProxy", "commit", _2817,
                    tmServer.getGTID(ltid));

        byte response = commitSubCoordinator(gtid);

        if (response != -2) {
            try {
                manager.getLink(tmServer).commitResponse(ltid, response == 3);
            } catch (Exception ex) {
                if (logger.isLoggable(_2822_LEVEL))
                    logger.logp(_2822_LEVEL, "RootCoordinatorProxy", "commit", _2822, tmServer, ex);
            }
        }
    }


    /**
     * Static so it can run without a link, and every branch yields 3 or 4. A live sub-coordinator
     * has its prepared timer cancelled, is committed and is then destroyed whatever the outcome.
     * Without one, completeRecoveredSubCoordinator(gtid, true) decides: true gives 3, while false
     * or a TMException gives 4.
     */
    public static byte commitSubCoordinator(GTID gtid) {
        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        if (coord != null) {
            coord.cancelPreparedTimer();

            try {
                coord.commit();
                response = 3;
            } catch (IllegalStateException ise) {
                if (logger.isLoggable(_5106_LEVEL))
                    logger.logp(_5106_LEVEL, "RootCoordinatorProxy", "commit", _5106,
                            new String[]{"commitSubCoordinator()", coord.getGTID().toString(),
                                    TxStatus.getState(coord.getStatus())}, ise);

                response = 4;
            } catch (TMException ignored) {
                response = 4;
            }

            // Destroyed after success and after either caught failure alike.
            coord.destroy();
        } else {
            if (logger.isLoggable(_2820_LEVEL))
                logger.logp(_2820_LEVEL, "RootCoordinatorProxy", "commit", _2820, gtid);

            try {
                if (TMServer.completeRecoveredSubCoordinator(gtid, true)) {
                    response = 3;
                } else {
                    response = 4;
                }
            } catch (TMException e) {
                e.printStackTrace();
                response = 4;
            }
        }

        if (logger.isLoggable(_2821_LEVEL))
            logger.logp(_2821_LEVEL, "RootCoordinatorProxy", "commit", _2821,
                    TxStatus.getState(response));

        return response;
    }


    /**
     * Rolls back without replying. With no live sub-coordinator, it asks TMServer to complete a
     * recovered one with false and returns, printing any TMException. Otherwise it rolls back,
     * ignoring IllegalStateException and TMException, and always destroys the sub-coordinator.
     */
    public static void rollback(GTID gtid) {
        if (logger.isLoggable(_2823_LEVEL))
            logger.logp(_2823_LEVEL, "RootCoordinatorProxy", "rollback", _2823, gtid);

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        if (coord == null) {
            if (logger.isLoggable(_2824_LEVEL))
                logger.logp(_2824_LEVEL, "RootCoordinatorProxy", "rollback", _2824, gtid);

            try {
                TMServer.completeRecoveredSubCoordinator(gtid, false);
            } catch (TMException e) {
                e.printStackTrace();
            }
            return;
        } else {
            // Prepare paths cancel the active timer and commit cancels the prepared one, so
            // isPrepared selects the timer that belongs to the current phase.
            if (!coord.isPrepared())
                coord.cancelActiveTimer();
            else
                coord.cancelPreparedTimer();
        }

        try {
            coord.rollback();
        } catch (IllegalStateException e) {
        } catch (TMException ignored) {
        }
        coord.destroy();
    }


    /**
     * The sub-coordinator decides the code sent back, or 4 is sent when none exists. It is
     * destroyed after the reply attempt whatever the code and whether or not the send succeeded.
     */
    public void onePhaseCommit(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2827_LEVEL))
            logger.logp(_2827_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2827,
                    tmServer.getGTID(ltid));

        Coordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        // Set only when no sub-coordinator was found, so it keeps the final destroy call off a
        // null reference.
        boolean alreadyDestroyed = false;

        if (coord != null) {
            response = coord.onePhaseCommit();
        } else {
            if (logger.isLoggable(_2828_LEVEL))
                logger.logp(_2828_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2828, gtid);

            response = 4;
            alreadyDestroyed = true;
        }

        if (logger.isLoggable(_2829_LEVEL))
            logger.logp(_2829_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2829,
                    TxStatus.getState(response));

        try {
            manager.getLink(tmServer).onePhaseCommitResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2830_LEVEL))
                logger.logp(_2830_LEVEL, "RootCoordinatorProxy", "onePhaseCommit", _2830, tmServer, ex);
        }

        if (!alreadyDestroyed)
            coord.destroy();
    }


    /**
     * Hands the registration result for the GTID to its sub-coordinator. A missing one is only
     * logged, and no reply is sent in either case.
     */
    public static void registered(GTID gtid, boolean isSuccessful) {
        if (logger.isLoggable(_2831_LEVEL))
            logger.logp(_2831_LEVEL, "RootCoordinatorProxy", "registered", _2831, gtid);

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        if (coord == null) {
            if (logger.isLoggable(_2832_LEVEL))
                logger.logp(_2832_LEVEL, "RootCoordinatorProxy", "registered", _2832, gtid);

            return;
        }

        coord.registered(isSuccessful);
    }


    /**
     * Asks the sub-coordinator to commit its local XA resource. Afterwards, 1 rolls it back and
     * destroys it, 9 destroys it without rollback, and 0 or any other code leaves it registered. A
     * missing sub-coordinator yields 1.
     */
    public void commitLocalXAResource(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2833_LEVEL))
            logger.logp(_2833_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2833, gtid);

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;

        if (coord != null) {
            response = coord.commitLocalXAResource();
        } else {
            if (logger.isLoggable(_2834_LEVEL))
                logger.logp(_2834_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2834, gtid);

            response = 1;
        }

        if (logger.isLoggable(_2835_LEVEL))
            logger.logp(_2835_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2835,
                    TxStatus.getState(response));

        try {
            // Codes 0 and 9 both count as committed; they differ only in whether the
            // sub-coordinator is destroyed below. Every other code, including the 1 from a missing
            // sub-coordinator, is reported as not committed.
            boolean isCommitted = response == 9 ||
                    response == 0;
            manager.getLink(tmServer).commitLocalXAResourceResponse(ltid, isCommitted);
        } catch (Exception ex) {
            if (logger.isLoggable(_2836_LEVEL))
                logger.logp(_2836_LEVEL, "RootCoordinatorProxy", "commitLocalXAResource", _2836, tmServer, ex);
        }

        // Needed because code 1 also comes from the branch where no sub-coordinator was found.
        if (coord != null) {
            if (response == 1) {
                try {
                    coord.rollback();
                } catch (IllegalStateException e) {
                } catch (TMException ignored) {
                }
                coord.destroy();
            } else if (response == 9) {
                coord.destroy();
            }
        }
    }


    /**
     * Flushes the sub-coordinator and replies 0 on success. It replies 1 when none exists or when
     * the flush throws anything, and the sub-coordinator stays registered in every case.
     */
    public void flush(GTID gtid, TMInfo tmServer, long ltid) {
        if (logger.isLoggable(_2837_LEVEL))
            logger.logp(_2837_LEVEL, "RootCoordinatorProxy", "flush", _2837, gtid);

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        byte response;
        // Catching Throwable ensures that a reply is still attempted after any failure inside the
        // flush.
        try {
            if (coord != null) {
                coord.flush_subcoordinator();
                response = 0;
            } else {
                if (logger.isLoggable(_2838_LEVEL))
                    logger.logp(_2838_LEVEL, "RootCoordinatorProxy", "flush", _2838, gtid);

                response = 1;
            }
        } catch (Throwable t) {
            if (logger.isLoggable(_2839_LEVEL))
                logger.logp(_2839_LEVEL, "RootCoordinatorProxy", "flush", _2839, gtid);

            response = 1;
        }

        if (logger.isLoggable(_2840_LEVEL))
            logger.logp(_2840_LEVEL, "RootCoordinatorProxy", "flush", _2840,
                    TxStatus.getState(response));

        try {
            manager.getLink(tmServer).flushResponse(ltid, response);
        } catch (Exception ex) {
            if (logger.isLoggable(_2841_LEVEL))
                logger.logp(_2841_LEVEL, "RootCoordinatorProxy", "flush", _2841, tmServer, ex);
        }
    }

    /**
     * Passes a flush result to the matching sub-coordinator. Any Throwable from that delivery is
     * logged and swallowed, and a missing sub-coordinator is only logged.
     */
    public static void requestFlushResponse(GTID gtid, byte response) {
        if (logger.isLoggable(_2842_LEVEL))
            logger.logp(_2842_LEVEL, "RootCoordinatorProxy", "requestFlushResponse", _2842,
                    new Object[]{gtid, TxStatus.getState(response)});

        SubCoordinator coord = TMServer.getSubCoordinator(gtid);
        try {
            if (coord != null) {
                coord.requestFlushResponse(response);
            } else {
                if (logger.isLoggable(_2843_LEVEL))
                    logger.logp(_2843_LEVEL, "RootCoordinatorProxy", "requestFlushResponse", _2843, gtid);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(_2844_LEVEL))
                logger.logp(_2844_LEVEL, "RootCoordinatorProxy", "requestFlushResponse", _2844, t);
        }
    }
}
