/*
 * Holds one process-wide registry that relays transaction profiling events to registered
 * listeners. Callers report a stage together with a Coordinator or an IncompletedTx. callListener
 * turns that input into a TransactionInfo once and invokes the matching callback on each
 * CoordinatorProfileListener. A single enable flag gates everything: while it is false, adding,
 * removing, clearing and dispatching are silently ignored, so setEnable(true) must come before
 * listeners are registered. Failures from listeners or from building the info are logged or
 * swallowed and never reach the caller.
 */
package jeus.transaction.profile;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.transaction.Coordinator;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.logging.IncompletedTx;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM4;

public class ProfileManager {
    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
    /**
     * The shared instance handed out by getInstance.
     */
    private static final ProfileManager PROFILE = new ProfileManager();
    /**
     * Copy-on-write list: callListener iterates a snapshot, so listeners added or removed during a
     * dispatch take effect only on the next call, and no lock is needed.
     */
    private List<ProfileListener> listeners = new CopyOnWriteArrayList<ProfileListener>();
    /**
     * Starts false. It is volatile so that a change made by setEnable on one thread is seen by
     * dispatching threads.
     */
    private volatile boolean enable = false;

    public void addListener(ProfileListener listener) {
        if (listener == null) {
            return;
        }

        // A registration made while disabled is dropped, not queued; the listener must be added
        // again after enabling.
        if(!enable) {
            return;
        }

        listeners.add(listener);

        if (logger.isLoggable(JeusMessage_TM4._6400_LEVEL)) {
            logger.logp(JeusMessage_TM4._6400_LEVEL, ProfileManager.class.getSimpleName(), "addListener",
                        JeusMessage_TM4._6400, listener);
        }
    }

    public void removeListener(ProfileListener listener) {
        if (listener == null) {
            return;
        }

        // A removal made while disabled is ignored, so the listener stays registered and receives
        // events again once profiling is turned back on.
        if(!enable) {
            return;
        }

        listeners.remove(listener);

        if (logger.isLoggable(JeusMessage_TM4._6401_LEVEL)) {
            logger.logp(JeusMessage_TM4._6401_LEVEL, ProfileManager.class.getSimpleName(), "removeListener",
                        JeusMessage_TM4._6401, listener);
        }
    }

    public void removeAllListeners() {

        if(!enable) {
            return;
        }

        listeners.clear();

        if (logger.isLoggable(JeusMessage_TM4._6402_LEVEL)) {
            logger.logp(JeusMessage_TM4._6402_LEVEL, ProfileManager.class.getSimpleName(), "removeAllListeners",
                        JeusMessage_TM4._6402);
        }
    }

    /**
     * Stage and listener types must match: a CoordinatorProfileStages stage reaches only
     * CoordinatorProfileListener instances, and any other pairing is only logged under 6403.
     */
    public void callListener(ProfileStages stage, Object inputData) {
        if (stage == null) {
            return;
        }

        if(!enable) {
            return;
        }

        try {
            // The info is built once per event and shared by every listener. It is null when
            // inputData is null, of another type, or its lookup failed.
            TransactionInfo tx = makeTransactionInfo(inputData);
            Iterator<ProfileListener> iter = listeners.iterator();

            while (iter.hasNext()) {
                ProfileListener listener = iter.next();
                // An exception from one listener is caught here and logged, and the loop moves on
                // to the remaining listeners.
                try {
                    if ((stage instanceof CoordinatorProfileStages) && (listener instanceof CoordinatorProfileListener)) {
                        callCoordinatorListener((CoordinatorProfileListener) listener, (CoordinatorProfileStages) stage, tx);
                    } else {
                        if (logger.isLoggable(JeusMessage_TM4._6403_LEVEL)) {
                            logger.logp(JeusMessage_TM4._6403_LEVEL, ProfileManager.class.getSimpleName(), "callListener",
                                        JeusMessage_TM4._6403, new String[] {stage.toString(), listener.toString()});
                        }
                    }
                } catch (Throwable t1) {
                    if (logger.isLoggable(JeusMessage_TM4._6405_LEVEL)) {
                        logger.logp(JeusMessage_TM4._6405_LEVEL, ProfileManager.class.getSimpleName(), "callListener",
                                    JeusMessage_TM4._6405, new String[] {stage.toString(), listener.toString()}, t1);
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Accepts a Coordinator or an IncompletedTx and asks it for its TransactionInfo; any other
     * type yields null.
     */
    private TransactionInfo makeTransactionInfo(Object inputData) {
        if (inputData == null) {
            return null;
        }

        TransactionInfo tx = null;

        try {
            if (inputData instanceof Coordinator) {
                Coordinator coor = (Coordinator) inputData;
                tx = coor.getTransactionInfoFromCoordinator();
            }

            else if (inputData instanceof IncompletedTx) {
                IncompletedTx incomtx = (IncompletedTx)inputData;
                tx = incomtx.getIncompletedTransactionInfo();
            } else {
                tx = null;
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_TM4._6406_LEVEL)) {
                logger.logp(JeusMessage_TM4._6406_LEVEL, ProfileManager.class.getSimpleName(), "makeTransactionInfo",
                            JeusMessage_TM4._6406, inputData);
            }
        }

        return tx;
    }

    /**
     * Maps each of the fourteen coordinator stages, compared by identity, to the listener callback
     * of the same name.
     */
    private void callCoordinatorListener(CoordinatorProfileListener listener, CoordinatorProfileStages stage, TransactionInfo tx) {
        if (listener == null) {
            return;
        }

        if (stage == CoordinatorProfileStages.BEFORE_PREPARE) {
            listener.beforePrepare(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_PREPARE) {
            listener.afterPrepare(tx);
        } else if (stage == CoordinatorProfileStages.BEFORE_SETDECISION) {
            listener.beforeSetDecision(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_SETDECISION) {
            listener.afterSetDecision(tx);
        } else if (stage == CoordinatorProfileStages.BEFORE_COMMIT) {
            listener.beforeCommit(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_COMMIT) {
            listener.afterCommit(tx);
        } else if (stage == CoordinatorProfileStages.BEFORE_ONEPHASECOMMIT) {
            listener.beforeOnePhaseCommit(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_ONEPHASECOMMIT) {
            listener.afterOnePhaseCommit(tx);
        } else if (stage == CoordinatorProfileStages.BEFORE_ROLLBACK) {
            listener.beforeRollback(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_ROLLBACK) {
            listener.afterRollback(tx);
        } else if (stage == CoordinatorProfileStages.BEFORE_DESTROY) {
            listener.beforeDestroy(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_DESTROY) {
            listener.afterDestroy(tx);
        } else if (stage == CoordinatorProfileStages.BEFORE_ACTIVETIMEOUT) {
            listener.beforeActiveTimeout(tx);
        } else if (stage == CoordinatorProfileStages.AFTER_ACTIVETIMEOUT) {
            listener.afterActiveTimeout(tx);
        } else {
            if (logger.isLoggable(JeusMessage_TM4._6404_LEVEL)) {
                logger.logp(JeusMessage_TM4._6404_LEVEL, ProfileManager.class.getSimpleName(), "callCoordinatorListener",
                            JeusMessage_TM4._6404, new String[] {stage.toString(), listener.toString()});
            }
        }
    }

    /**
     * Takes effect at once. Turning profiling off keeps the current listeners, and they start
     * receiving events again when it is turned back on.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public static ProfileManager getInstance() {
        return PROFILE;
    }
}
