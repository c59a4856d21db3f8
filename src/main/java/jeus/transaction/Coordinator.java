/*
 * Runs one transaction's local part as a state machine: checkAndSetState is the only place
 * currentState and status change, and the public phase methods drive the registered resources and
 * synchronizations through it. The usual path is construction (ACTIVE, timer armed), registration,
 * beforeCompletion, then either prepare followed by commit or rollback, or onePhaseCommit; commit,
 * rollback and onePhaseCommit each end by calling afterCompletion, and destroy comes last. A
 * repeated call to a phase returns early because checkAndSetState reports no change. A call from a
 * wrong state either throws IllegalStateException or is turned into a failure code. Subclasses
 * supply the hooks around prepare, commit, rollback, flush and destroy.
 */
package jeus.transaction;

import static jeus.util.message.JeusMessage_TM1.*;
import static jeus.util.message.JeusMessage_TM3._5201;
import static jeus.util.message.JeusMessage_TM3._5201_LEVEL;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.collector.OnePCommitResponseCollector;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.TransactionInfoImpl;
import jeus.transaction.profile.CoordinatorProfileStages;
import jeus.transaction.profile.ProfileManager;
import jeus.transaction.resources.LocalResource;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.transaction.util.XidToString;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusTMProperties;

/**
 * Base class of the transaction coordinators.
 * It keeps the coordinator state machine (see {@link #checkAndSetState}) and drives
 * the registered local resources and synchronizations through
 * beforeCompletion, prepare, commit, rollback, onePhaseCommit, afterCompletion and destroy.
 */
public abstract class Coordinator {
	protected final static transient JeusLogger logger =
		JeusLogger.getLogger("jeus.transaction");

	/**
	 * Transaction timeout in milliseconds, measured against System.currentTimeMillis and used as
	 * the delay of the active timer; getRemainingTimeout replaces a value of zero or less by
	 * JeusTMProperties.activeTO.
	 */
	protected final long timeout;

	protected final long prepareTO = JeusTMProperties.prepareTO;

	protected final GTID gtid;

	/**
	 * Per-coordinator sequence for branch qualifiers, read and incremented only under bqSync in
	 * createXID.
	 */
	private byte bqCount = 0;

	/**
	 * Bit flags kept in rollbackOnly and also used in prepare's rollback byte: bit 1 marks
	 * rollback only, bit 8 marks a system request, and together they give 9.
	 */
	public static final int ROLLBACK_ONLY_NO_FLAG = 0;

	public static final int ROLLBACK_ONLY_SET = 1;

	public static final int ROLLBACK_ONLY_SYSTEM = 1 << 3;

	/**
	 * Written by setRollbackOnly and read without stateLock by the isRollbackOnly methods, hence
	 * volatile.
	 */
	private volatile int rollbackOnly = ROLLBACK_ONLY_NO_FLAG;

	/**
	 * Thread that ran the constructor, reported later by getTransactionInfoFromCoordinator.
	 */
	private final Thread beginThread;
	
	private final Object bqSync = new Object();

	/**
	 * Scheduled in the constructor for timeout milliseconds; cancelled by cancelActiveTimer and
	 * again by destroy.
	 */
	private final ActiveTimerEntry activeTimer = new ActiveTimerEntry(this);

	/**
	 * Propagation context cached by the first getPropagationContext call when recalculated
	 * timeouts are off.
	 */
	private PropagationContext ctx;

	/**
	 * Created lazily by getTransaction and cleared by destroy.
	 */
	private TransactionImpl transaction;

	/**
	 * registered local resources.
	 */
	protected CopyOnWriteArrayList<LocalResource> localResources = 
		new CopyOnWriteArrayList<LocalResource>();

	/**
	 * registered local synchronizations.
	 */
	private CopyOnWriteArrayList<Synchronization> localSyncs = 
		new CopyOnWriteArrayList<Synchronization>();

	/**
	 * registered interposed synchronizations.
	 */
	private CopyOnWriteArrayList<Synchronization> interposedLocalSyncs = 
		new CopyOnWriteArrayList<Synchronization>();

	/**
	 * collects onePhaseCommit responses.
	 */
	private final OnePCommitResponseCollector opcCollector = 
		new OnePCommitResponseCollector();

	/**
	 * registered prepared local resources.
	 */
	private CopyOnWriteArrayList<LocalResource> localPrepared;

	/**
	 * Resource whose prepare vote was 5; it is kept here instead of in localPrepared, and prepare
	 * and destroy write it under localXAResourceLock.
	 */
	protected LocalResource localXAResource;

	protected final Object localXAResourceLock = new Object();

	/**
	 * Phases of one coordinator; which moves are legal is decided only in checkAndSetState, not by
	 * the declaration order.
	 */
	private enum CoordinatorState {
		NONE, ACTIVE, BEFORE_COMPLETING, BEFORE_COMPLETED, AFTER_COMPLETING, AFTER_COMPLETED, PREPARING, PREPARED,
		ONEPHASE_COMMITTING, COMMITTING, COMMITTED, ROLLING_BACK, ROLLEDBACK, MARKED_ROLLBACK, DESTROYING, DESTROYED
	};

	/**
	 * Guarded by stateLock; starts at NONE and the constructor moves it to ACTIVE.
	 */
	private CoordinatorState currentState = CoordinatorState.NONE;

	/**
	 * JTA Status code kept in step with currentState by checkAndSetState; getStatus and the log
	 * calls read it without taking stateLock.
	 */
	private int status = Status.STATUS_NO_TRANSACTION;

	private final Object stateLock = new Object();

	/**
	 * Wall-clock start in milliseconds, the base for getElapseSinceBegin, getRemainingTimeout and
	 * the execution time recorded in destroy.
	 */
	private final long startTime;

	/**
	 * Returned by getRemainingTimeout once the elapsed time exceeds the timeout.
	 */
	public static final int TRANSACTION_ALREADY_TIMEOUT = -1;

	protected Coordinator(GTID gtid, long timeout) {
		this.gtid = gtid;
		this.timeout = timeout;
		beginThread = Thread.currentThread();
		startTime = System.currentTimeMillis();

		if (logger.isLoggable(_5201_LEVEL)) {
			// Logged expiry is start plus timeout, e.g. a start of 1000 and a timeout of 30000 log
			// 31000.
			long time = startTime + timeout;
			logger.logp(_5201_LEVEL, "TimerEntry", "<init>",
					_5201, new Object[] { this,
							String.valueOf(time) });
		}

		ScheduledExecutor.getInstance().schedule(activeTimer, timeout);
		// From NONE this sets status to STATUS_ACTIVE, so it cannot fail for a freshly built
		// coordinator.
		checkAndSetState(CoordinatorState.ACTIVE);
	}

	/* ============  JTA Methods ================ */

	/*------ LocalResource ------*/
	public final void registerResource(LocalResource resource) {
		if (logger.isLoggable(_3605_LEVEL)) {
			logger.logp(_3605_LEVEL, "Coordinator",
					"registerResource", _3605,
					new Object[] { resource, gtid });
		}
		// check valid state for registering. (ACTIVE, MARKED_ROLLBACK or BEFORE_COMPLETING)
		if (checkStateForRegisteringSynchronization()) {
			if (logger.isLoggable(_3612_LEVEL)) {
				logger.logp(_3612_LEVEL, "Coordinator",
						"registerResource", _3612, new Object[] {
								gtid, currentState });
			}
			// A rejected resource is neither linked to the root coordinator nor added.
			throw new JeusRuntimeException(_3612, new String[] {
					gtid.toString(), currentState.toString() });	
		}
		
		// Called on each accepted registration before the add, including repeated registrations on
		// the same coordinator.
		registerOwnToRootCoordinator();
		// Duplicates are not filtered: a resource added twice is visited twice by every phase
		// loop.
		localResources.add(resource);

		if (logger.isLoggable(_3613_LEVEL)) {
			logger.logp(_3613_LEVEL, "Coordinator",
					"registerResource", _3613, new Object[] {
							resource, gtid });
		}
	}

	/*------ LocalSync ------*/
	public final void registerSynchronization(Synchronization s) {
		if (logger.isLoggable(_3614_LEVEL)) {
			logger.logp(_3614_LEVEL, "Coordinator",
					"registerSynchronization", _3614,
					new Object[] { s, gtid });
		}

		// True here means the current state forbids registration, i.e. anything but ACTIVE,
		// MARKED_ROLLBACK or BEFORE_COMPLETING; a rejected JeusSynchronization is reset before the
		// exception.
		if (checkStateForRegisteringSynchronization()) {
			if (logger.isLoggable(_3616_LEVEL)) {
				logger.logp(_3616_LEVEL, "Coordinator",
						"registerSynchronization", _3616,
						new Object[] { gtid, currentState });
			}
			if (s instanceof JeusSynchronization) {
				if (logger.isLoggable(_3617_LEVEL)) {
					logger.logp(_3617_LEVEL, "Coordinator",
							"registerSynchronization", _3617);
				}
				((JeusSynchronization) s).resetTransaction();
			}
			throw new JeusRuntimeException(_3618,
					gtid.toString());
		}

		registerOwnToRootCoordinator();
		// A sync added by another sync during BEFORE_COMPLETING is not seen by the loop already
		// running over localSyncs, because a CopyOnWriteArrayList iterator walks a snapshot.
		localSyncs.add(s);
		if (logger.isLoggable(_3619_LEVEL)) {
			logger.logp(_3619_LEVEL, "Coordinator",
					"registerSynchronization", _3619,
					new Object[] { s, gtid });
		}
	}

	/**
	 * Same checks as registerSynchronization, but the sync goes into interposedLocalSyncs, whose
	 * beforeCompletion runs after the plain syncs and whose afterCompletion runs before them; a
	 * rejected sync is not reset here.
	 */
	public final void registerInterposedSynchronization(Synchronization s) {
		if (logger.isLoggable(_3614_LEVEL)) {
			logger.logp(_3614_LEVEL, "Coordinator",
					"registerSynchronization", _3614,
					new Object[] { s, gtid });
		}
		
		if (checkStateForRegisteringSynchronization()) {
			if (logger.isLoggable(_3616_LEVEL)) {
				logger.logp(_3616_LEVEL, "Coordinator",
						"registerSynchronization", _3616,
						new Object[] { gtid, currentState });
			}
			throw new JeusRuntimeException(_3618,
					gtid.toString());
		}

		registerOwnToRootCoordinator();
		interposedLocalSyncs.add(s);
		if (logger.isLoggable(_3619_LEVEL)) {
			logger.logp(_3619_LEVEL, "Coordinator",
					"registerSynchronization", _3619,
					new Object[] { s, gtid });
		}
	}

	/**
	 * Returns true when registration must be refused; the state is read under stateLock so the
	 * answer reflects one consistent state.
	 */
	private boolean checkStateForRegisteringSynchronization() {
		synchronized (stateLock) {
			return currentState != CoordinatorState.ACTIVE && 
			currentState != CoordinatorState.MARKED_ROLLBACK && 
			currentState != CoordinatorState.BEFORE_COMPLETING;
		}
	}

	/**
	 * Cancels the active timeout timer.
	 */
	public final void cancelActiveTimer() {
		if (logger.isLoggable(_3626_LEVEL)) {
			logger.logp(_3626_LEVEL, "Coordinator",
					"disableActiveTO", _3626, gtid);
		}
		// destroy cancels the timer as well, so calling this first is not required before
		// destroying.
		activeTimer.cancel();
		if (logger.isLoggable(_3628_LEVEL)) {
			logger.logp(_3628_LEVEL, "Coordinator",
					"disableActiveTO", _3628, gtid);
		}
	}

	/**
	 * ActiveTO is called.
	 */
	public final void activeTimeout() throws IllegalStateException {
		if (logger.isLoggable(_3629_LEVEL)) {
			logger.logp(_3629_LEVEL, "Coordinator",
					"activeTimeout", _3629, gtid);
		}
		// From ACTIVE or BEFORE_COMPLETING this marks rollback only with the system bit; from
		// MARKED_ROLLBACK it only adds the system bit; from any later state the
		// IllegalStateException leaves this method and the remaining steps are skipped.
		setRollbackOnly(true);
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_ACTIVETIMEOUT, this); 
		if (logger.isLoggable(_3632_LEVEL)) {
			logger.logp(_3632_LEVEL, "Coordinator",
					"activeTimeout", _3632, gtid);
		}
		gtid.activeTimeOut();
		
		JTAStatisticsProvider.incrementActiveTimeOutCount();
		// Counts the timeout both as a timeout and as a timeout rollback, then warns the local
		// syncs.
		handleCommonTimeOut();
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_ACTIVETIMEOUT, this); // notify AFTER_ACTIVETIMEOUT
	}
	
	protected final void handleCommonTimeOut() {
		JTAStatisticsProvider.incrementTimeOutRolledbackCount();
		JTAStatisticsProvider.incrementTimeOutCount();
		ejbSynchronizationTimeOut();
	}
	
	/**
	 * Only localSyncs are told, not interposed ones, and only JeusSynchronization instances; each
	 * failure is swallowed so one sync cannot stop the rest.
	 */
	private void ejbSynchronizationTimeOut() {
		// notify the registered jeus synchronizations of the timeout
		for (Synchronization synchronization : localSyncs) {
			try {
				if (synchronization instanceof JeusSynchronization) {
					((JeusSynchronization) synchronization).timeOut(8);
				}
			} catch (Throwable ex) {
				// do nothing..
			}
		}
	}

	/**
	 * Start beforeTC processing.
	 */
	public final void beforeCompletion() throws IllegalStateException {
		if (logger.isLoggable(_3633_LEVEL)) {
			logger.logp(_3633_LEVEL, "Coordinator",
					"beforeCompletion", _3633, gtid);
		}

		// When already marked rollback only, the state stays MARKED_ROLLBACK and no sync runs;
		// rollback still accepts that state, while prepare's move to PREPARING fails and prepare
		// answers 1.
		if (isRollbackOnly()) {
			if (logger.isLoggable(_3801_LEVEL)) {
				logger.logp(_3801_LEVEL, "Coordinator",
						"beforeCompletion", _3801, gtid);
			}
			return; // normal case
		}

		// state should be changed ACTIVE to BEFORE_COMPLETING.
		if (!checkAndSetState(CoordinatorState.BEFORE_COMPLETING)) {
			// Only reached when the state is already BEFORE_COMPLETING; every other wrong state
			// makes checkAndSetState throw its own IllegalStateException first.
			throw new IllegalStateException(JeusMessageBundles.getMessage(
					_3806, new Object[] { gtid.toString(),
							currentState.toString(),
							CoordinatorState.BEFORE_COMPLETING
									.toString() }));
		}

		// associate gtid with the current thread
		boolean alreadyAssociated = false;
		try {
			// True when the thread already carries some transaction id, in which case the finally
			// block leaves that binding alone.
			alreadyAssociated = ensureTransactionContext();

			preBeforeCompletion();
			if (logger.isLoggable(_3637_LEVEL)) {
				logger.logp(_3637_LEVEL, "Coordinator",
						"beforeCompletion", _3637, gtid);
			}
			
			// Plain syncs run before interposed ones; a failing sync marks the transaction
			// rollback only and the loop goes on with the next sync.
			for (Synchronization sync : localSyncs) {
				try {
					if (logger.isLoggable(_3638_LEVEL)) {
						logger.logp(_3638_LEVEL, "Coordinator",
								"beforeCompletion", _3638,
								new Object[] { sync, gtid });
					}
					sync.beforeCompletion();
				} catch (Throwable ex) {
					if (logger.isLoggable(_3639_LEVEL)) {
						logger.logp(_3639_LEVEL, "Coordinator",
								"beforeCompletion", _3639,
								new Object[] { sync, gtid }, ex);
					}
					// The first failure moves BEFORE_COMPLETING to MARKED_ROLLBACK; later failures
					// find MARKED_ROLLBACK and only add the system bit.
					try {
						// when exception occurred, then sets roll back only.
						setRollbackOnly(true);
					} catch (IllegalStateException ise) {
						if (logger.isLoggable(_3804_LEVEL)) {
							logger.logp(
									_3804_LEVEL,
									"Coordinator",
									"beforeCompletion",
									_3639,
									new String[] {
											gtid.toString(),
											currentState
													.toString() }, ise);
						}
					}
				}
			}
			
			for (Synchronization sync : interposedLocalSyncs) {
				try {
					if (logger.isLoggable(_3638_LEVEL)) {
						logger.logp(_3638_LEVEL, "Coordinator",
								"beforeCompletion", _3638,
								new Object[] { sync, gtid });
					}
					sync.beforeCompletion();
				} catch (Throwable ex) {
					if (logger.isLoggable(_3639_LEVEL)) {
						logger.logp(_3639_LEVEL, "Coordinator",
								"beforeCompletion", _3639,
								new Object[] { sync, gtid }, ex);
					}
					try {
						// when exception occurred, then sets roll back only.
						setRollbackOnly(true);
					} catch (IllegalStateException ise) {
						if (logger.isLoggable(_3804_LEVEL)) {
							logger.logp(
									_3804_LEVEL,
									"Coordinator",
									"beforeCompletion",
									_3639,
									new String[] {
											gtid.toString(),
											currentState
													.toString() }, ise);
						}
					}
				}
			}

			// Runs after both sync lists whether or not a sync failed.
			postBeforeCompletion();

			if (logger.isLoggable(_3644_LEVEL)) {
				logger.logp(_3644_LEVEL, "Coordinator",
						"beforeCompletion", _3644, gtid);
			}
		} finally {
			// regardless of a sync's raising exception, 
			// changes the state from BEFORE_COMPLETING to BEFORE_COMPLETED.
			try {
				// After a sync failure the state is MARKED_ROLLBACK, so this returns false and the
				// state stays there; a later prepare then fails its state check while rollback is
				// still accepted.
				checkAndSetState(CoordinatorState.BEFORE_COMPLETED);
			} catch (IllegalStateException ise) {
				// should never happen because the state is BEFORE_COMPLETING
			}
			
			if (!alreadyAssociated) {
				ThreadContexts.dissociateTransactionID();
			}
		}
	}
	/**
	 * Binds this gtid to the thread only when the thread has none; any existing id, even another
	 * transaction's, counts as already bound. Returns whether the thread was already bound.
	 */
	private boolean ensureTransactionContext() {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		if (gtid != null) {
			return true;
		}
		
		if (this.gtid == null) {
			throw new IllegalStateException("current coordinator has not a valid gtid.");
		}
		ThreadContexts.associateTransactionID(this.gtid);
		return false;
	}

	/**
	 * Hooks around the sync loops of beforeCompletion: preBeforeCompletion runs after the thread
	 * is bound and before any sync, postBeforeCompletion after both lists.
	 */
	protected void postBeforeCompletion() {
	}

	protected void preBeforeCompletion() {
	}
	
	/**
	 * Prepares all registered local resources.
	 */
	public byte prepare() {
		if (logger.isLoggable(_3645_LEVEL)) {
			logger.logp(_3645_LEVEL, "Coordinator", "prepare",
					_3645, new String[] { gtid.toString(),
							TxStatus.getState(status) });
		}
		try {
			// Returns false only when the state is already PREPARING, e.g. a second prepare
			// arriving during the first; that caller gets the read-only answer without touching
			// any resource.
			if (!checkAndSetState(CoordinatorState.PREPARING)) {

				// already preparing: report read-only
				try {
					setGlobalDecision((byte) 2);
				} catch (TMException ex) {
					// ignore TMException. 
				}
				byte response = setReadOnlyStatus();
				if (logger.isLoggable(_3672_LEVEL)) {
					logger.logp(_3672_LEVEL, "Coordinator",
							"prepare", _3672, new Object[] { gtid,
									currentState });
				}
				return response;
			}
		} catch (IllegalStateException ise) {
			// Any other wrong state, such as MARKED_ROLLBACK left by beforeCompletion, is answered
			// with 1 instead of an exception.
			return 1;
		}

		if (logger.isLoggable(_3807_LEVEL)) {
			logger.logp(_3807_LEVEL, "Coordinator", "prepare", _3807, new String[]{gtid.toString(), TxStatus.getState(status)});
		}
		
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_PREPARE, this);

		// Bit set of ROLLBACK_ONLY_SET and ROLLBACK_ONLY_SYSTEM, seeded by prePrepare, grown by
		// the loop and passed through postPrepare before the decision.
		byte rollback = 0;
		try {
			
			rollback = prePrepare();
			if (logger.isLoggable(_3649_LEVEL)) {
				logger.logp(_3649_LEVEL, "Coordinator", "prepare", _3649, gtid);

			}

			// first phase for 2PC
			localPrepared = new CopyOnWriteArrayList<LocalResource>();
			// localPrepared is rebuilt on each prepare and holds every resource that needs a
			// second phase, including those added without being prepared.
			for (LocalResource rsc : localResources) {
				// finish rsc in forcible case in case of XAER_RMFAIL
				try {
					// An XAException from enforceEnd sets the rollback bit, so the check just
					// below sends this same resource into localPrepared without preparing it.
					forcelyEndResource(rsc);
				} catch (XAException xae) {
					if (logger.isLoggable(_3811_LEVEL)) {
						logger.logp(_3811_LEVEL, "Coordinator", "prepare", _3811,
								new String[]{gtid.toString(), rsc.toString(), XidToString.getXAErrorCode(xae.errorCode)}, xae);
					}

					if (logger.isLoggable(_3653_LEVEL)) {
						logger.logp(_3653_LEVEL, "Coordinator",
								"prepare", _3653, new Object[] {
										rsc, gtid });
					}

					// abort coordinator...
					rollback |= ROLLBACK_ONLY_SET;
				}

				// Once bit 1 is set, e.g. the second of three resources voted 1, the third is
				// added here without a prepare call.
				if (rollbackExceptionInPreparing(rollback)) { // because prepared resources should be rollbacked later! 
					localPrepared.add(rsc);
					continue;
				}
				
				if (logger.isLoggable(_3651_LEVEL)) {
					logger.logp(_3651_LEVEL, "Coordinator",
							"prepare", _3651, new Object[] { rsc, gtid });
				}
				// Votes not listed in the switch leave the resource out of both localPrepared and
				// localXAResource.
				switch (rsc.prepare()) {
				case 0:
					localPrepared.add(rsc);
					if (logger.isLoggable(_3652_LEVEL)) {
						logger.logp(_3652_LEVEL, "Coordinator",
								"prepare", _3652, new Object[] { rsc,
										gtid });
					}
					break;
				// A vote of 1 still keeps the resource for the second phase and sets the rollback
				// bit, which diverts every later resource at the check above.
				case 1:
					localPrepared.add(rsc);
					if (logger.isLoggable(_3653_LEVEL)) {
						logger.logp(_3653_LEVEL, "Coordinator",
								"prepare", _3653, new Object[] { rsc,
										gtid });
					}
					rollback = (byte) (rollback | ROLLBACK_ONLY_SET);
					break;
				case 2:
					// read-only resource: nothing to do in the 2nd phase
					if (logger.isLoggable(_3654_LEVEL)) {
						logger.logp(_3654_LEVEL, "Coordinator",
								"prepare", _3654, new Object[] { rsc,
										gtid });
					}
					continue;
				// The resource is parked in localXAResource under its lock and left out of
				// localPrepared.
				case 5:
					synchronized (localXAResourceLock) {
						localXAResource = rsc;
					}
					if (logger.isLoggable(_3655_LEVEL)) {
						logger.logp(_3655_LEVEL, "Coordinator",
								"prepare", _3655, new Object[] { rsc,
										gtid });
					}
					continue;
				}
			} // for loop for prepare

			//////////////////////////////////////////////
			// hook after the prepare loop
			//////////////////////////////////////////////
			rollback = postPrepare(rollback);

			// Decision order: the system bit wins (decision 1, result 10), then the rollback bit
			// or a rollback-only mark (1), then an empty localPrepared (read-only), else commit;
			// bits 9 give 10, bits 1 give 1.
			if (systemExceptionInPreparing(rollback)) {
				if (logger.isLoggable(_3671_LEVEL)) {
					logger.logp(_3671_LEVEL, "Coordinator",
							"prepare", _3671, gtid);
				}

				setGlobalDecision((byte) 1);
				return 10;
			} else if (rollbackExceptionInPreparing(rollback) || 
					isRollbackOnly()){
				if (logger.isLoggable(_3671_LEVEL)) {
					logger.logp(_3671_LEVEL, "Coordinator",
							"prepare", _3671, gtid);
				}
				setGlobalDecision((byte) 1);

				return 1;
			} else if (isNoPreparedResource()) {
				// No resource was kept in localPrepared, because all votes were read-only, 5 or
				// unlisted.
				setGlobalDecision((byte) 2);
				byte response = setReadOnlyStatus();
				if (logger.isLoggable(_3672_LEVEL)) {
					logger.logp(_3672_LEVEL, "Coordinator", "prepare",
							_3672, new Object[] { gtid,
									TxStatus.getState(response) });
				}
				return response;
			} else { // successful commit case!!
				setGlobalDecision((byte) 0);
				// The subclass supplies the code returned on success.
				byte commitStatus = setCommitStatus();
				if (logger.isLoggable(_3672_LEVEL)) {
					logger.logp(_3672_LEVEL, "Coordinator", "prepare",
							_3672, new Object[] { gtid,
									TxStatus.getState(commitStatus) });
				}
				return commitStatus;
			}
		} catch (Throwable ex) {
			// Any Throwable, including a TMException from setGlobalDecision in the branches above,
			// ends in decision 1 and result 1.
			if (logger.isLoggable(_3676_LEVEL)) {
				logger.logp(_3676_LEVEL, "Coordinator", "prepare",
						_3676, gtid, ex);
			}
			try {
				setGlobalDecision((byte) 1);
			} catch (TMException e) {
				// ignore ...
				// this situation should never happen.
				e.printStackTrace();
			}
			
			return 1;
		} finally {
			try {
				// Runs for every result of this try block, including 1 and 10, so the state
				// becomes PREPARED and status STATUS_PREPARED even for a rollback vote; the two
				// early returns above never reach it.
				checkAndSetState(CoordinatorState.PREPARED);
			} catch (IllegalStateException ise) {
				// should never happen because the state is PREPARING
			}
			if (logger.isLoggable(_3800_LEVEL)) {
				logger.logp(_3800_LEVEL, "Coordinator", "prepare", _3800, new String[]{gtid.toString(), TxStatus.getState(status)});
			}
			
			ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_PREPARE, this);
		}
	}

	/**
	 * Skips null; an XAException from enforceEnd goes to the caller, which in prepare and
	 * onePhaseCommit turns it into a rollback and in rollback only logs it.
	 */
	private void forcelyEndResource(LocalResource rsc) throws XAException {
		if (rsc == null) {
			return;
		}
		if (logger.isLoggable(_3650_LEVEL)) {
			logger.logp(_3650_LEVEL, "Coordinator", "prepare",
					_3650, new Object[] { rsc, gtid });
		}
		rsc.enforceEnd();
	}

	/**
	 * Default does nothing. In prepare a TMException from it is ignored on the early read-only
	 * path and otherwise turns the result into 1.
	 */
	protected void setGlobalDecision(byte rollback) throws TMException {
	}

	/**
	 * Also true when prepare never built the list.
	 */
	protected boolean isNoPreparedResource() {
		return localPrepared == null || localPrepared.size() == 0;
	}

	private boolean isNoRegisteredResource() {
		return localResources == null || localResources.isEmpty();
	}
	
	private boolean isNoRegisteredSync() {
		return localSyncs == null || localSyncs.isEmpty();
	}
	
	private boolean isNoRegisteredInterposedSync() {
		return interposedLocalSyncs == null || interposedLocalSyncs.isEmpty();
	}
	
	/**
	 * True only when all three lists are empty, i.e. nothing at all was registered.
	 */
	public boolean isNullCoordinator() {
		return isNoRegisteredResource() && isNoRegisteredSync() && 
			isNoRegisteredInterposedSync();
	}

	/**
	 * Hook called at the start of prepare().
	 * 
	 * @return initial rollback flags
	 */
	protected byte prePrepare() {
		// The default seeds prepare with no bits, so every resource is prepared until one fails.
		return 0;
	}

	/**
	 * Second phase commit of the prepared local resources.
	 */
	public final void commit() throws IllegalStateException, TMException {
		if (logger.isLoggable(_3696_LEVEL)) {
			logger.logp(_3696_LEVEL, "Coordinator", "commit",
					_3696, new String[] { gtid.toString(),
							TxStatus.getState(status) });
		}

		// False only when already COMMITTING, and the call then returns quietly; any state other
		// than PREPARED makes checkAndSetState throw IllegalStateException to the caller.
		if(!checkAndSetState(CoordinatorState.COMMITTING)){
			return;
		}
		
		if (logger.isLoggable(_3808_LEVEL)) {
			logger.logp(_3808_LEVEL, "Coordinator", "commit", _3808, new String[]{gtid.toString(), TxStatus.getState(status)});
		}
		
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_COMMIT, this);
		
		// Starts at 3, which preCommit may replace; only 4 is treated as failure at the end.
		byte response = 3;
		try {
			response = preCommit(response);
			
			if (logger.isLoggable(_3700_LEVEL)) {
				logger.logp(_3700_LEVEL, "Coordinator", "commit", _3700, gtid);
			}

			// second phase for 2PC
			for (LocalResource rsc : localPrepared) {
				if (logger.isLoggable(_3701_LEVEL)) {
					logger.logp(_3701_LEVEL, "Coordinator", "commit",
							_3701, new Object[] { rsc, gtid });
				}

				// A 4 from one resource is recorded but the loop continues, so every prepared
				// resource is still asked to commit; a thrown exception instead stops the loop and
				// becomes 4.
				if (rsc.commit() == 4) {
					// finished commit, but rollbacked
					response = 4;
					if (logger.isLoggable(_3702_LEVEL)) {
						logger.logp(_3702_LEVEL, "Coordinator",
								"commit", _3702, new Object[] { rsc,
										gtid });
					}
				}
			}

			if (logger.isLoggable(_3703_LEVEL)) {
				logger.logp(_3703_LEVEL, "Coordinator", "commit",
						_3703, gtid);
			}

			response = postCommit(response);

		} catch (Throwable ex) {
			if (logger.isLoggable(_3710_LEVEL)) {
				logger.logp(_3710_LEVEL, "Coordinator", "commit",
						_3710, gtid, ex);
			}
			response = 4;
		} finally {
			try {
				// From COMMITTING this gives COMMITTED and STATUS_COMMITTED, a state
				// afterCompletion below accepts.
				checkAndSetState(CoordinatorState.COMMITTED);
			} catch (IllegalStateException ise) {
				// should never happen because the state is COMMITTING
			}

			if (logger.isLoggable(_3712_LEVEL)) {
				logger.logp(_3712_LEVEL, "Coordinator", "commit",
						_3712, new Object[] { gtid,
								TxStatus.getState(status) });
			}
			
			ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_COMMIT, this);
			
			try {
				// A SystemException means a sync failed afterwards and turns the result into 4;
				// IllegalStateException, e.g. when afterCompletion already ran, is ignored.
				afterCompletion(Status.STATUS_COMMITTED);
			} catch (IllegalStateException ex) {

			} catch (javax.transaction.SystemException se) {
				response = 4;
			}
		}

		// The TMException carries an empty message; callers learn only that some step failed.
		if (response == 4) {
			throw new TMException("");
		}
	}

	/**
	 * Hook called at the start of commit().
	 * 
	 * @param response the initial commit response
	 * @return the response commit() continues with
	 * @throws TMException
	 */
	protected byte preCommit(byte response) throws TMException {
		return response;
	}

	/**
	 * Rolls back the registered local resources.
	 */
	public final void rollback() throws IllegalStateException, TMException {
		if (logger.isLoggable(_3715_LEVEL)) {
			logger.logp(_3715_LEVEL, "Coordinator", "rollback",
					_3715, new String[] { gtid.toString(),
							TxStatus.getState(status) });
		}

		// Allowed from ACTIVE, PREPARED or MARKED_ROLLBACK; a repeated call while ROLLING_BACK
		// returns quietly and other states throw.
		if(!checkAndSetState(CoordinatorState.ROLLING_BACK)){
			return;
		}
		
		if (logger.isLoggable(_3809_LEVEL)) {
			logger.logp(_3809_LEVEL, "Coordinator", "rollback", _3809, new String[]{gtid.toString(), TxStatus.getState(status)});
		}
		
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_ROLLBACK, this);

		// Threaded through the resources: each rsc.rollback receives the previous result and
		// returns the next, starting from preRollback's value.
		byte response = 0;
		try {
			response = preRollback();

			boolean prepared = isPrepared();
			if (logger.isLoggable(_3719_LEVEL) && (!prepared)) {
				logger.logp(_3719_LEVEL, "Coordinator", "rollback",
						_3719, new Object[] { gtid });
			}

			if (prepared) {
				for (LocalResource rsc : localPrepared) {
					try {
						if (logger.isLoggable(_3720_LEVEL)) {
							logger.logp(_3720_LEVEL, "Coordinator",
									"rollback", _3720, new Object[] {
											rsc, gtid });
						}
						response = rsc.rollback(response);
					} catch (Throwable ex) {
						if(logger.isLoggable(_3794_LEVEL)) {
							logger.log(_3794_LEVEL, _3794);
						}
					}
				}

				if (localXAResource != null) {
					synchronized (localXAResourceLock) {
						if (localXAResource !=null) {
							if (logger.isLoggable(_3721_LEVEL)) {
								logger.logp(_3721_LEVEL, "Coordinator", "rollback",
										_3721, new Object[] { localXAResource, gtid });
							}

							response = localXAResource.rollback(response);
							localXAResource = null;
						}					
					}
				}

			} else {
				// Each registered resource is ended first, with XAException and RuntimeException
				// only logged, and is rolled back even when ending failed.
				for (LocalResource rsc : localResources) {
					// finish rsc in forcible case in case of XAER_RMFAIL
					try {
						forcelyEndResource(rsc);
					} catch (XAException xae) {
						if (logger.isLoggable(_3811_LEVEL)) {
							logger.logp(_3811_LEVEL, "Coordinator",
									"rollback", _3811, new String[]{gtid.toString(), rsc.toString(),
											XidToString.getXAErrorCode(xae.errorCode)}, xae);
						}
					} catch (RuntimeException re) {
						if (logger.isLoggable(_3811_LEVEL)) {
							logger.logp(_3811_LEVEL, "Coordinator",
									"rollback", _3811, new String[]{gtid.toString(), rsc.toString(), re.toString()}, re);
						}
					}

					if (logger.isLoggable(_3723_LEVEL)) {
						logger.logp(_3723_LEVEL, "Coordinator",
								"rollback", _3723, new Object[] { rsc,
										gtid });
					}
					// A Throwable from rsc.rollback leaves this loop, so later resources are not
					// rolled back and the result becomes 4.
					response = rsc.rollback(response);
				}
			}
		} catch (Throwable ex) {

			if (logger.isLoggable(_3724_LEVEL)) {
				logger.logp(_3724_LEVEL, "Coordinator", "rollback",
						_3724, gtid, ex);
			}
			response = 4;
		} finally {
			try {
				// Moves to ROLLEDBACK and STATUS_ROLLEDBACK even after a failure, and
				// afterCompletion then reports STATUS_ROLLEDBACK to the syncs.
				checkAndSetState(CoordinatorState.ROLLEDBACK);
			} catch (IllegalStateException ise) {
				// should never happen because the state is ROLLING_BACK
			}

			if (logger.isLoggable(_3726_LEVEL)) {
				logger.logp(_3726_LEVEL, "Coordinator",
						"rollback", _3726, new String[] {
								gtid.toString(), TxStatus.getState(status) });
			}

			ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_ROLLBACK, this);

			try {
				afterCompletion(Status.STATUS_ROLLEDBACK);
			} catch (IllegalStateException ise) {
				// should never happen because the state is ROLLEDBACK
			} catch (javax.transaction.SystemException se) {
				response = 4;
			}
		}

		// Result 4 from a resource, an exception, or a failing sync ends in TMException.
		if (response == 4) {
			throw new TMException("");
		}
	}

	/**
	 * Hook called at the start of rollback().
	 * 
	 * @throws TMException
	 */
	protected abstract byte preRollback() throws TMException;

	/**
	 * Commits the first registered local resource in one phase.
	 */
	public final byte onePhaseCommit() throws IllegalStateException {	    
	    if (logger.isLoggable(_3727_LEVEL)) {
		   logger.logp(_3727_LEVEL, "Coordinator", "onePhaseCommit", _3727, new String[]{gtid.toString(), TxStatus.getState(status)});
	    }
		
		try {
			// Allowed from BEFORE_COMPLETED or PREPARED; a repeated call or a wrong state gets 4
			// instead of an exception.
			if(!checkAndSetState(CoordinatorState.ONEPHASE_COMMITTING)){
				return 4;
			}
		} catch (IllegalStateException ise) {
			return 4;			
		}

		if (logger.isLoggable(_3810_LEVEL)) {
			logger.logp(_3810_LEVEL, "Coordinator", "onePhaseCommit", _3810, new String[]{gtid.toString(), TxStatus.getState(status)});
		}
		
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_ONEPHASECOMMIT, this);	

		byte response = 0;
		try {
			// Only the first registered resource takes part; with none registered, get(0) throws
			// and the catch below turns that into 4 and ROLLEDBACK.
			LocalResource rsc = localResources.get(0);
			// finish rsc in forcible case in case of XAER_RMFAIL
			try {
				forcelyEndResource(rsc);
			} catch (XAException xae) {
				if (logger.isLoggable(_3811_LEVEL)) {
					logger.logp(_3811_LEVEL, "Coordinator",
							"onePhaseCommit", _3811, new String[]{gtid.toString(), rsc.toString(),
									XidToString.getXAErrorCode(xae.errorCode)}, xae);
				}

				// The resource is then rolled back with 1 as its incoming result instead of being
				// committed.
				response = 1; // roll back the resource instead
			}

			if (response == 0) {
			    response = rsc.onePhaseCommit();                  
			} else {
				response = rsc.rollback(response);
			}
		} catch (Throwable ex) {

			if (logger.isLoggable(_3730_LEVEL)) {
				logger.logp(_3730_LEVEL, "Coordinator",
						"onePhaseCommit", _3730, gtid, ex);
			}
			response = 4;
		} finally {
		    
			// Only 0 leads to COMMITTED; 1, 4 and every other code lead to ROLLEDBACK, and status
			// follows the state.
			switch (response) {
			case 0:
				if (logger.isLoggable(_3731_LEVEL)) {
					logger.logp(_3731_LEVEL, "Coordinator",
							"onePhaseCommit", _3731, gtid);
				}
				try {
					checkAndSetState(CoordinatorState.COMMITTED);
				} catch (IllegalStateException ise) {
					// should never happen because the state is ONEPHASE_COMMITTING
				}

				break;
			case 1:
				if (logger.isLoggable(_3732_LEVEL)) {
					logger.logp(_3732_LEVEL, "Coordinator",
							"onePhaseCommit", _3732, gtid);
				}
				try {
					checkAndSetState(CoordinatorState.ROLLEDBACK);
				} catch (IllegalStateException ise) {
					// should never happen because the state is ONEPHASE_COMMITTING
				}

				break;
			case 4:
				if (logger.isLoggable(_3733_LEVEL)) {
					logger.logp(_3733_LEVEL, "Coordinator",
							"onePhaseCommit", _3733, gtid);
				}
				try {
					checkAndSetState(CoordinatorState.ROLLEDBACK);
				} catch (IllegalStateException ise) {
					// should never happen because the state is ONEPHASE_COMMITTING
				}

				break;
			default:
				try {
					checkAndSetState(CoordinatorState.ROLLEDBACK);
				} catch (IllegalStateException ise) {
					// should never happen because the state is ONEPHASE_COMMITTING
				}
				
			}

			if (logger.isLoggable(_3734_LEVEL)) {
				logger.logp(_3734_LEVEL, "Coordinator",
						"onePhaseCommit", _3734, new String[] {
								gtid.toString(),
								TxStatus.getState(status) });
			}
			
			ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_ONEPHASECOMMIT, this);

			try {
				// Passes the status just set, STATUS_COMMITTED or STATUS_ROLLEDBACK, to the syncs;
				// a sync failure changes the returned code to 4.
				afterCompletion(status);
			} catch (IllegalStateException ise) {
				// should never happen because the state is either COMMITTED or ROLLEDBACK
			} catch (javax.transaction.SystemException se) {
				response = 4;
			}
		}

		return response;
	}

	/**
	 * Hands a one-phase commit answer to opcCollector without touching the state machine.
	 */
	public final void onePhaseCommitResponse(byte response) {
		if (logger.isLoggable(_3735_LEVEL)) {
			logger.logp(_3735_LEVEL, "Coordinator",
					"onePhaseCommitResponse", _3735, new Object[] {
							TxStatus.getState(response), gtid });
		}
		opcCollector.received(response);
	}

	public final void afterCompletion(int stat)
			throws IllegalStateException, SystemException {
		if (logger.isLoggable(_3736_LEVEL)) {
			logger.logp(_3736_LEVEL, "Coordinator",
					"afterCompletion", _3736, new Object[] { gtid,
							TxStatus.getState(stat) });
		}

		// Accepted from COMMITTED, ROLLEDBACK, PREPARED or BEFORE_COMPLETED; a concurrent second
		// call returns quietly and any other state throws.
		if (!checkAndSetState(CoordinatorState.AFTER_COMPLETING)) {
			return;
		}
		
		boolean systemException = false;

		// Only STATUS_COMMITTED counts as committed; every other code, unknown ones included,
		// counts as rolled back.
		if (stat == Status.STATUS_COMMITTED) {
			JTAStatisticsProvider.incrementCommittedCount();
		} else {
			JTAStatisticsProvider.incrementRolledbackCount();
		}

		// errors raised by a sync in afterCompletion are logged
		// and reported as a SystemException at the end.
		for (Synchronization sync : interposedLocalSyncs) {
			try {

				if (logger.isLoggable(_3737_LEVEL)) {
					logger.logp(_3737_LEVEL, "Coordinator",
							"afterCompletion", _3737, new Object[] {
									sync, gtid,
									TxStatus.getState(stat) });
				}
				// Interposed syncs are told first here, the reverse of beforeCompletion's order,
				// and each sync is called even after an earlier one failed.
				sync.afterCompletion(stat);
			} catch (Throwable ex) {
				if (logger.isLoggable(_3738_LEVEL)) {
					logger.logp(_3738_LEVEL, "Coordinator",
							"afterCompletion", _3738, new Object[] {
									sync, gtid,
									TxStatus.getState(stat) }, ex);
				}

				systemException = true;
			}
		}
		
		for (Synchronization sync : localSyncs) {
			try {

				if (logger.isLoggable(_3737_LEVEL)) {
					logger.logp(_3737_LEVEL, "Coordinator",
							"afterCompletion", _3737, new Object[] {
									sync, gtid,
									TxStatus.getState(stat) });
				}
				sync.afterCompletion(stat);
			} catch (Throwable ex) {
				if (logger.isLoggable(_3738_LEVEL)) {
					logger.logp(_3738_LEVEL, "Coordinator",
							"afterCompletion", _3738, new Object[] {
									sync, gtid,
									TxStatus.getState(stat) }, ex);
				}

				systemException = true;
			}
		}

		if (logger.isLoggable(_3740_LEVEL)) {
			logger.logp(_3740_LEVEL, "Coordinator",
					"afterCompletion", _3740, gtid);
		}
		
		try {
			// The state advances before the SystemException is thrown, so destroy's
			// AFTER_COMPLETED check still passes after a failed sync.
			checkAndSetState(CoordinatorState.AFTER_COMPLETED);
		} catch (IllegalStateException ise) {
			// should never happen because the state is AFTER_COMPLETING
		}

		if (systemException) {
			throw new javax.transaction.SystemException();
		}
	}

	/**
	 * Application request: marks rollback only without the system bit.
	 */
	public final void setRollbackOnly() throws IllegalStateException {
		setRollbackOnly(false);
	}


	/**
	 * set MARKED_ROLLBACK state.
	 */
	public final void setRollbackOnly(boolean system)
			throws IllegalStateException {
		// False means already MARKED_ROLLBACK: the mark stays and only the system bit may be
		// added, e.g. 1 becomes 9; states past BEFORE_COMPLETING throw.
		if (!checkAndSetState(CoordinatorState.MARKED_ROLLBACK)) {
			if (system) {
				rollbackOnly |= ROLLBACK_ONLY_SYSTEM;
			}
			return;
		}

		if (logger.isLoggable(_3758_LEVEL)) {
			logger.logp(_3758_LEVEL, "Coordinator",
					"setRollbackOnly", _3758, gtid);
		}
		
		// The first mark replaces the flags with 1, then a system request adds 8, giving 9.
		rollbackOnly = ROLLBACK_ONLY_SET;
		if (system) {
			rollbackOnly |= ROLLBACK_ONLY_SYSTEM;
		}
	}

	/**
	 * return true when this coordinator's transaction is marked
	 * ROLLBACK_ONLY.
	 */
	public final boolean isRollbackOnly() {
		// Reads the volatile flags without stateLock; only bit 1 decides the answer.
		boolean isRollbackOnly = (rollbackOnly & ROLLBACK_ONLY_SET) != 0;
		if (logger.isLoggable(_3759_LEVEL) && isRollbackOnly) {
			logger.logp(_3759_LEVEL, "Coordinator",
					"isRollbackOnly", _3759, new Object[] { gtid
							});
		}
		return isRollbackOnly;
	}

	/**
	 * return true if the transaction is marked rollback only
	 * by system.
	 */
	public final boolean isRollbackOnlyBySystem() {
		// Both bits must be set: 9 qualifies, 1 does not.
		return (rollbackOnly & ROLLBACK_ONLY_SET) != 0
				&& (rollbackOnly & ROLLBACK_ONLY_SYSTEM) != 0;
	}

	public final int getStatus() {
		return status;
	}

	public final TransactionImpl getTransaction() {
		if (logger.isLoggable(_3761_LEVEL)) {
			logger.logp(_3761_LEVEL, "Coordinator",
					"getTransaction", _3761, gtid);
		}
		// Created on the first call and reused; once destroy clears it, a later call builds a new
		// one.
		if (transaction == null) {
			transaction = new TransactionImpl(this, gtid);
		}
		return transaction;
	}
	
	public final GTID getGTID(){
		if (logger.isLoggable(_3763_LEVEL)) {
			logger.logp(_3763_LEVEL, "Coordinator",
					"getGTID", _3763, gtid);
		}
		return gtid;
	}

	/**
	 * generates a new Xid for this coordinator.
	 * 
	 * @return Xid
	 */
	protected final Xid createXID() {
		return createXID(null);
	}
	
	protected final Xid createXID(Xid externalXid) {
		byte seq;
		// The byte counter wraps from 127 to -128, so sequence numbers repeat every 256 calls; the
		// lock covers only the read and increment.
		synchronized(bqSync) {
			seq = bqCount++;
		}
		byte[] bq = TMServer.makeBQ(gtid, seq);
		if (logger.isLoggable(_3764_LEVEL)) {
			logger.logp(_3764_LEVEL, "Coordinator", "createXID", _3764, new Object[]{new Byte(bqCount), gtid});
		}
		// With an external Xid the global part comes from it, otherwise from gtid; the branch
		// qualifier is always built from gtid and the sequence number.
		return (externalXid != null)?new XidImpl(externalXid.getGlobalTransactionId(), bq):
			new XidImpl(gtid.toBytes(), bq);
	}

	// get local resource registered.
	public final LocalResource getLocalResource(XAResource xaResource) {
		if (logger.isLoggable(_3765_LEVEL)) {
			logger.logp(_3765_LEVEL, "Coordinator",
					"getLocalResource", _3765, new Object[] {
							xaResource, gtid });
		}
		
		// Matches by identity, not equals, and returns the first hit or null.
		for (LocalResource localResource : localResources) {
			if (localResource.getXAResource() == xaResource) {
				return localResource;
			}
		}
		return null;		
	}

	/**
	 * This method returns the vector of local resources.
	 * It is only for management layer. 
	 * 
	 * @return Vector the vector of local resources
	 */
	private Vector<LocalResource> getLocalResources(){
		// A copy, so callers iterate a fixed snapshot rather than the live list.
		Vector<LocalResource> resources = new Vector<LocalResource>();
		if(localResources!=null){
			resources.addAll(localResources);
		}
		return resources;		
	}

	/**
	 * Returns the propagation context of this coordinator.
	 * 
	 * @return the trasaction context of this coordinator
	 */
	public final PropagationContext getPropagationContext(
			HashMap<String, Object> contextMap) {
		PropagationContext propagationCtx = null;
		
		// With recalculated timeouts each call builds a new context from the transaction's
		// remaining timeout; otherwise the first call's context is cached, and later calls ignore
		// their contextMap.
		if (JeusTMProperties.RECALCULATED_TIMEOUT) {
			propagationCtx = new PropagationContext(gtid, getTransaction().getRemainingTimeout(), contextMap);
		} else {
			if (ctx == null) {
				ctx = new PropagationContext(gtid, timeout, contextMap);
			}
			propagationCtx = ctx;
		}

		if (logger.isLoggable(_3766_LEVEL)) {
			logger.logp(_3766_LEVEL, "Coordinator",
					"getPropagationContext", _3766, new Object[] { ctx,
							gtid });
		}

		return propagationCtx;
	}

	/**
	 * release all resources and transaction.
	 */
	public final void destroy() {
		if (logger.isLoggable(_3767_LEVEL)) {
			logger.logp(_3767_LEVEL, "Coordinator", "destroy",
					_3767, gtid);
		}
		try {
			// Only AFTER_COMPLETED may start a destroy; a repeated call or any other state returns
			// quietly and leaves the coordinator untouched.
			if(!checkAndSetState(CoordinatorState.DESTROYING)){
				return;
			}
		} catch (IllegalStateException ise) {
			return;			
		}

		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_DESTROY, this);
		
		if (logger.isLoggable(_3768_LEVEL)) {
			logger.logp(_3768_LEVEL, "Coordinator", "destroy", _3768);
		}
		// The gtid is invalidated before the subclass cleanup and before the lists are cleared.
		gtid.invalidate();

		innerDestroy();
		
		transaction = null;
		
		activeTimer.cancel();

		if (logger.isLoggable(_3770_LEVEL)) {
			logger.logp(_3770_LEVEL, "Coordinator", "destroy", _3770);
		}
		
		if (localResources != null) {
			localResources.clear();
		}
		if (localSyncs != null) {
			localSyncs.clear();
		}
		if (interposedLocalSyncs != null) {
			interposedLocalSyncs.clear();
		}
		if (logger.isLoggable(_3771_LEVEL)) {
			logger.logp(_3771_LEVEL, "Coordinator", "destroy",
					_3771);
		}

		if (localPrepared != null) {
			localPrepared.clear();
		}
		
		synchronized (localXAResourceLock) {
           	if (localXAResource != null) {
				localXAResource = null;
			}
		}

		// Active count and execution time are recorded once per coordinator, since a second
		// destroy stops at the state check.
		JTAStatisticsProvider.decrementActiveCount();

		long endTime = System.currentTimeMillis();
		JTAStatisticsProvider.addExecutionTime(endTime - startTime);

		try {
			checkAndSetState(CoordinatorState.DESTROYED);
		} catch (IllegalStateException ise) {
			// should never happen because the state is DESTROYING
		}

		if (logger.isLoggable(_3772_LEVEL)) {
			logger.logp(_3772_LEVEL, "Coordinator", "destroy",
					_3772, gtid);
		}
		
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_DESTROY, this);
	}
	
	///////////////////////////////////////////////////////////////
	// This method is called from destroy().
	///////////////////////////////////////////////////////////////
	protected abstract void innerDestroy();

	public final void flush() throws TMException {
		if (logger.isLoggable(_3773_LEVEL)) {
			logger.logp(_3773_LEVEL, "Coordinator", "flush",
					_3773, gtid);
		}
		// Binds the gtid to the calling thread before innerFlush and leaves the binding in place
		// afterwards.
		ThreadContexts.associateTransactionID(gtid);
		innerFlush();
	}

	public final void flush_subcoordinator() throws TMException {
		if (logger.isLoggable(_3784_LEVEL)) {
			logger.logp(_3784_LEVEL, "Coordinator",
					"flush_subcoordinator", _3784, gtid);
		}
		for (Synchronization sync : localSyncs) {
			try {
				if (logger.isLoggable(_3785_LEVEL)) {
					logger.logp(_3785_LEVEL, "Coordinator",
							"flush_subcoordinator", _3785, new Object[] {
									sync, gtid });
				}
				
				if (sync instanceof JeusSynchronization) {
					((JeusSynchronization) sync).flush();
				}
			} catch (Throwable ex) {
				// The first failing sync stops the loop, so the later syncs are not flushed.
				throw new TMException(_3786, new String[] {
						sync.toString(), gtid.toString() },
						ex);
			}
		}
		if (logger.isLoggable(_3787_LEVEL)) {
			logger.logp(_3787_LEVEL, "Coordinator",
					"flush_subcoordinator", _3787, gtid);
		}
	}

	public abstract void addIndoubtXid(Xid xid);

	///////////////////////////////////////////////////////////////
	// This method is called from flush().
	///////////////////////////////////////////////////////////////
	protected abstract void innerFlush() throws TMException;

	public final String toString() {
		return gtid.toString();
	}

	/**
	 * get transaction timeout in seconds
	 */
	public final int getTimeoutInSeconds() {
		// Truncates milliseconds and caps at Integer.MAX_VALUE, e.g. 30500 gives 30.
		return (timeout / 1000 < Integer.MAX_VALUE) ? (int) (timeout / 1000)
				: Integer.MAX_VALUE;
	}
	
	public final long getTimeout() {
		return timeout;
	}

	/**
	 * returns milli seconds for beginning this Coordinator to current milli
	 * seconds. this is helpful control when timeout is taken place for this
	 * transaction.
	 */
	public final long getElapseSinceBegin() {
		// startTime comes from System.currentTimeMillis in the constructor, so this guard only
		// trips for a clock at or before the epoch.
		if (startTime <= 0) {
			throw new IllegalStateException(
					"transaction is not begun");
		}
		return System.currentTimeMillis() - startTime;	
	}

	public final long getRemainingTimeout() {
		long timeout = this.timeout;
		if (timeout <= 0) { // in case of ZERO timeout (no timeout), will become TM active TO
			timeout = JeusTMProperties.activeTO;
		}
		long elapse = System.currentTimeMillis() - startTime;
		if (elapse < 0) { // ignore small negative...
			elapse = 0;
		}
		
		// Example: timeout 30000 with 12000 elapsed gives 18000, with 31000 elapsed gives -1;
		// equality gives 0.
		if (timeout >= elapse) {
			return timeout - elapse;
		} else {
			return TRANSACTION_ALREADY_TIMEOUT;
		}
	}

	/**
	 * Default ignores the Xid.
	 */
	public void setExternalXid(Xid xid) {
	}

	/**
	 * Returns the Xid associated with the given XAResource, or null.
	 */
	public final Xid getXidFromXAResource(XAResource xaResource) {
	    // Wrappers supply their own Xid; any other XAResource is matched by identity against the
	    // registered resources.
	    if(xaResource == null) {
	        return null;
		} else if (xaResource instanceof XAResourceWrapper) {
			return ((XAResourceWrapper) xaResource).getXID();
		} else {
		    LocalResource localResource = getLocalResource(xaResource);
			return localResource == null ? null : localResource.getXid();			
		}
	}

	public final TransactionInfo getTransactionInfoFromCoordinator() {
		TransactionInfoImpl transactionInfo = null;
		
		GTID gtid = getGTID();
		if (gtid != null) {
			// The Xid carries an empty branch qualifier, so it names only the global transaction.
			transactionInfo = new TransactionInfoImpl(new XidImpl(gtid.toBytes(), new byte[0], TransactionInfo.JEUS_SPECIFIC_CURRENT_FORMAT_XID));
			
			TMInfo tminfo = gtid.getTMInfo();    
			if (tminfo != null) {
				// The coordinator is shown as ip:port.
				transactionInfo.setCoordinator(tminfo.getIPString() + ":"+tminfo.getPort());
			}

			Xid externalXid = gtid.getExternalXid();    
			if (externalXid != null) {
				transactionInfo.setExternalXid(new XidImpl(externalXid));

			}
			
			transactionInfo.setTimeout(getTimeout());
			transactionInfo.setElapseSinceBegin(getElapseSinceBegin());
			transactionInfo.setStatus(TxStatus.getState(getStatus()));

			transactionInfo.setBeginThread(this.beginThread);
			
			Vector<String> stringResources = new Vector<String>(); 
			Vector<LocalResource> localResources = getLocalResources();
			for (LocalResource resource : localResources) {
				stringResources.add(resource.getName());
			}
			// xaResources stays unset when no resource is registered.
			if (!stringResources.isEmpty()) {
			    transactionInfo.setXaResources(stringResources.toArray(new String[stringResources.size()]));
			}
			return transactionInfo;
		}
		
		return null;
	}
	
	/**
	 * Changes currentState and status under stateLock. The same state returns false with no
	 * change. Moves into BEFORE_COMPLETED, AFTER_COMPLETED, PREPARED, COMMITTED, ROLLEDBACK or
	 * DESTROYED from an unexpected state are only logged and still happen; the other targets throw
	 * IllegalStateException from a wrong state. Status is touched only by the branches that assign
	 * it.
	 */
	private final boolean checkAndSetState(CoordinatorState newState)
			throws IllegalStateException {
		synchronized (stateLock) {
			if (currentState == newState) {
				if (logger.isLoggable(_3803_LEVEL)) {
					logger.logp(
							_3803_LEVEL,
							"Coordinator",
							"checkAndSetState",
							_3803,
							new String[] { gtid.toString(),
									currentState.toString(),
									newState.toString() });
				}
				return false; // nothing need to do
			}

			boolean illegalState = false;
			if (newState == CoordinatorState.NONE) {
				illegalState = true;
			} else if (newState == CoordinatorState.ACTIVE) {
				if (currentState == CoordinatorState.NONE) {
					status = Status.STATUS_ACTIVE;
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.BEFORE_COMPLETING) {
				if (currentState == CoordinatorState.ACTIVE) {
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.BEFORE_COMPLETED) {
				// A transaction marked rollback during beforeCompletion keeps MARKED_ROLLBACK and
				// its status.
				if (currentState == CoordinatorState.MARKED_ROLLBACK) {
					return false; // already MARKED_ROLLBACK, nothing need to do
				} else if (currentState != CoordinatorState.BEFORE_COMPLETING) {
					if (logger.isLoggable(_3802_LEVEL)) {
						logger.logp(_3802_LEVEL,
								"Coordinator",
								"checkAndSetState",
								_3802,
								new String[] { gtid.toString(),
										currentState.toString(),
										newState.toString() });
					}
				}
			} else if (newState == CoordinatorState.AFTER_COMPLETING) {
				if (currentState == CoordinatorState.COMMITTED
						|| currentState == CoordinatorState.ROLLEDBACK
						|| currentState == CoordinatorState.PREPARED
						|| currentState == CoordinatorState.BEFORE_COMPLETED) {
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.AFTER_COMPLETED) {
				if (currentState == CoordinatorState.AFTER_COMPLETING) {
				} else {
					if (logger.isLoggable(_3802_LEVEL)) {
						logger.logp(_3802_LEVEL,
								"Coordinator",
								"checkAndSetState",
								_3802,
								new String[] { gtid.toString(),
										currentState.toString(),
										newState.toString() });
					}
				}
			} else if (newState == CoordinatorState.PREPARING) {
				if (currentState == CoordinatorState.BEFORE_COMPLETED) {
					status = Status.STATUS_PREPARING;					
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.PREPARED) {
				if (currentState == CoordinatorState.PREPARING) {
				} else {
					if (logger.isLoggable(_3802_LEVEL)) {
						logger.logp(_3802_LEVEL,
								"Coordinator",
								"checkAndSetState",
								_3802,
								new String[] { gtid.toString(),
										currentState.toString(),
										newState.toString() });
					}
				}
				// Status is set even when the move was only logged as unexpected.
				status = Status.STATUS_PREPARED;
			} else if (newState == CoordinatorState.ONEPHASE_COMMITTING) {
				// PREPARED is accepted too, so one-phase commit may follow an earlier prepare.
				if (currentState == CoordinatorState.BEFORE_COMPLETED
						|| currentState == CoordinatorState.PREPARED) {
					status = Status.STATUS_COMMITTING;
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.COMMITTING) {
				if(currentState == CoordinatorState.PREPARED){
					status = Status.STATUS_COMMITTING;
				} else{
					illegalState = true;
				}				
			} else if (newState == CoordinatorState.COMMITTED) {
				if (currentState == CoordinatorState.ONEPHASE_COMMITTING
						|| currentState == CoordinatorState.COMMITTING) {
				} else {
					if (logger.isLoggable(_3802_LEVEL)) {
						logger.logp(_3802_LEVEL,
								"Coordinator",
								"checkAndSetState",
								_3802,
								new String[] { gtid.toString(),
										currentState.toString(),
										newState.toString() });
					}
				}
				status = Status.STATUS_COMMITTED;
			} else if (newState == CoordinatorState.ROLLING_BACK) {
				if (currentState == CoordinatorState.ACTIVE
						|| currentState == CoordinatorState.PREPARED
						|| currentState == CoordinatorState.MARKED_ROLLBACK) {
					status = Status.STATUS_ROLLING_BACK;
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.ROLLEDBACK) {
				if (currentState == CoordinatorState.ROLLING_BACK) {
				} else {
					// Coming from ONEPHASE_COMMITTING is expected and therefore not logged.
					if (currentState == CoordinatorState.ONEPHASE_COMMITTING) {
					} else {
						if (logger.isLoggable(_3802_LEVEL)) {
							logger.logp(_3802_LEVEL,
									"Coordinator",
									"checkAndSetState",
									_3802,
									new String[] {
											gtid.toString(),
											currentState
													.toString(),
											newState.toString() });
						}
					}
				}
				status = Status.STATUS_ROLLEDBACK;
			} else if (newState == CoordinatorState.MARKED_ROLLBACK) {
				// A repeated MARKED_ROLLBACK never gets here; the same-state check at the top
				// already returned false.
				if (currentState == CoordinatorState.ACTIVE
						|| currentState == CoordinatorState.BEFORE_COMPLETING) {
					status = Status.STATUS_MARKED_ROLLBACK;
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.DESTROYING) {
				if (currentState == CoordinatorState.AFTER_COMPLETED) {
				} else {
					illegalState = true;
				}
			} else if (newState == CoordinatorState.DESTROYED) {
				if (currentState == CoordinatorState.DESTROYING) {
				} else {
					if (logger.isLoggable(_3802_LEVEL)) {
						logger.logp(_3802_LEVEL,
								"Coordinator",
								"checkAndSetState",
								_3802,
								new String[] { gtid.toString(),
										currentState.toString(),
										newState.toString() });
					}
				}
			} else {
				illegalState = true;
			}

			if (illegalState) {
				if (logger.isLoggable(_3806_LEVEL)) {
					logger.logp(_3806_LEVEL, "Coordinator",
							"checkAndSetState", _3806, new String[] {
									gtid.toString(),
									currentState.toString(),
									newState.toString() });
				}
				throw new IllegalStateException(
						JeusMessageBundles.getMessage(
								_3806,
								new Object[] { gtid.toString(),
										currentState.toString(),
										newState.toString() }));
			}

			if (logger.isLoggable(_3805_LEVEL)) {
				logger.logp(_3805_LEVEL, "Coordinator",
						"checkAndSetState", _3805, new String[] {
								currentState.toString(),
								newState.toString(), gtid.toString() });
			}

			currentState = newState;
			return true;
		}
	}

	/**
	 * True only while exactly in PREPARED; COMMITTING or any later state gives false.
	 */
	public final boolean isPrepared() {
		synchronized (stateLock) {
			return (currentState == CoordinatorState.PREPARED);
		}
	}
	
	public boolean isAfterCompleting() {
		synchronized (stateLock) {
			return (currentState == CoordinatorState.AFTER_COMPLETING);
		}
	}

	/**
	 * Bit tests on prepare's rollback byte: 9 is both a rollback and a system failure, 1 only a
	 * rollback, 0 neither.
	 */
	protected static final boolean rollbackExceptionInPreparing(byte result) {
		return (result & ROLLBACK_ONLY_SET) != 0;
	}

	protected static final boolean systemExceptionInPreparing(byte result) {
		return (result & ROLLBACK_ONLY_SYSTEM) != 0;
	}

	protected static final boolean noExceptionInPreparing(byte result) {
		return result == 0;
	}

	/**
	 * Subclass hooks: postPrepare may rewrite the bits before the decision, postCommit the commit
	 * result, and the two status methods give prepare's return value for the commit and read-only
	 * outcomes.
	 */
	protected abstract byte postPrepare(byte rollback);

	protected abstract byte postCommit(byte response);

	protected abstract byte setCommitStatus();

	protected abstract byte setReadOnlyStatus();

	protected abstract void registerOwnToRootCoordinator();
}
