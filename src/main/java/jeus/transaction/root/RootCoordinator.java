/*
 * Runs the root side of a distributed two-phase commit. It sends each phase to the sub-coordinator
 * resources registered from other TM servers and gathers their asynchronous replies through one
 * collector per phase. Each pre-phase method sends the requests and sets how many replies its
 * collector expects, then the matching post-phase method blocks on that collector with the prepare
 * or commit timeout. The public response methods are where those replies enter. postPrepare builds
 * remotePrepared, which the commit, rollback and isNoPreparedResource paths then read, and it ends
 * with an optimization for a single local XA resource. setGlobalDecision writes the commit record,
 * postCommit either logs the transaction done or records it as incomplete, and innerDestroy clears
 * the per-transaction state.
 */
package jeus.transaction.root;

import static jeus.util.message.JeusMessage_TM1.*;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.xa.Xid;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.JTAStatisticsProvider;
import jeus.util.properties.JeusTMProperties;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.BeforeCompletionResponseCollector;
import jeus.transaction.collector.CommitResponseCollector;
import jeus.transaction.collector.FlushResponseCollector;
import jeus.transaction.collector.LocalXACommitResponseCollector;
import jeus.transaction.collector.PrepareResponseCollector;
import jeus.transaction.comm.SubCoordinatorProxy;
import jeus.transaction.logging.LogManager;
import jeus.transaction.ots.OtsDecisionWaitingTimer;
import jeus.transaction.ots.impl.CoordinatorImpl;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.profile.CoordinatorProfileStages;
import jeus.transaction.profile.ProfileManager;

public final class RootCoordinator extends Coordinator {
	/**
	 * Read once from the TM properties when the coordinator is built; only postCommit waits with
	 * it, while the other phases wait with the inherited prepareTO.
	 */
	private final long commitTO = JeusTMProperties.commitTO;

	/**
	 * Local transaction id taken from the GTID; every request sent to a sub-coordinator carries
	 * this value.
	 */
	private final long ltid;

	/**
	 * Copy-on-write, so the phase loops iterate over a snapshot and a registration arriving
	 * mid-loop cannot raise ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<CoordinatorResource> coordResources = new CopyOnWriteArrayList<CoordinatorResource>();

	/**
	 * The pre-phase method sets how many replies to expect, the response methods below feed
	 * replies in, and the post-phase method blocks on waiting.
	 */
	private final BeforeCompletionResponseCollector bCollector = new BeforeCompletionResponseCollector();
	private final PrepareResponseCollector pCollector = new PrepareResponseCollector();
	private final LocalXACommitResponseCollector localXACollector = new LocalXACommitResponseCollector();
	private final CommitResponseCollector cCollector = new CommitResponseCollector();
	private final FlushResponseCollector fCollector = new FlushResponseCollector();

	private Xid externalXid;

	/**
	 * TMInfo entries of sub-coordinators that answered prepare; it is assigned only in postPrepare
	 * and stays null until then, which is why innerDestroy checks for null.
	 */
	private Vector remotePrepared;

	/**
	 * Stays -1 until setGlobalDecision or setDone assigns it; replayCompletion and
	 * getGlobalDecision return the stored value as is.
	 */
	private byte globalDecision = -1;
	
	private final CoordinatorImpl coorImpl;
	
	//commit된 적이 있는 경우
	private boolean doesLogCommit;

	private final LogManager logManager;

	private final SubCoordinatorProxy subProxy;
            
 	private ResourceImpl otsResource;
	private OtsDecisionWaitingTimer otsDecisionTimer;
	/**
	 * Xids reported through addIndoubtXid; they reach the log manager only when postCommit records
	 * the transaction as incomplete.
	 */
	private CopyOnWriteArrayList<Xid> indoubtXids = new CopyOnWriteArrayList<Xid>();

	/**
	 * externalXid starts from the GTID and can later be replaced by setExternalXid, which also
	 * passes it on to the OTS CoordinatorImpl built at the end here.
	 */
	public RootCoordinator(GTID gtid, LogManager logManager, long timeout, SubCoordinatorProxy subProxy) {
		super(gtid, timeout);

		if (logger.isLoggable(_3601_LEVEL)) {
			logger.logp(_3601_LEVEL, "Coordinator", "<init>", _3601, new Object[] { "root", gtid, String.valueOf(timeout) });
		}

		ltid = gtid.getLTID();
		this.externalXid = gtid.getExternalXid();
		this.logManager = logManager;
		this.subProxy = subProxy;
		coorImpl = new CoordinatorImpl(gtid, this);
	}

	/******************************************************************************/
	/* 2PC related public methods */
	/******************************************************************************/
	public boolean registerSubCoordinatorResource(CoordinatorResource resource, boolean needAck) {
		if (logger.isLoggable(_3607_LEVEL)) {
			logger.logp(_3607_LEVEL, "Coordinator", "registerResource", _3607, new Object[] { resource, gtid });
		}

		// addIfAbsent drops a resource equal to one already listed, so a repeated registration
		// does not add a second entry to prepare or commit; true is returned either way.
		coordResources.addIfAbsent(resource);

		if (logger.isLoggable(_3611_LEVEL)) {
			logger.logp(_3611_LEVEL, "Coordinator", "registerResource", _3611, new Object[] { resource, gtid });
		}

		return true;
	}
	
	public void removeSubCoordinatorResource(TMInfo subTmInfo) {
		// A fresh instance is built only for comparison, so removal depends on CoordinatorResource
		// equality matching this sub and local TMInfo pair.
		coordResources.remove(new CoordinatorResource(subTmInfo, TMServer.getTMInfo()));
	}

	@Override
	public void registerOwnToRootCoordinator() {
		// do nothing for root coordinator
	}
	
	public void registerSubCoordinatorResourceDirectly(TMInfo subTmInfo) {
		if (logger.isLoggable(_3812_LEVEL)) {
			logger.log(_3812_LEVEL, _3812, subTmInfo);
		}
		// The registration goes through the proxy; nothing is added to coordResources here.
		subProxy.registerResource(ltid, subTmInfo, false, true);
	}

	/* beforeCompletion */
	@Override
	protected void preBeforeCompletion() {
		if (logger.isLoggable(_3634_LEVEL)) {
			logger.logp(_3634_LEVEL, "Coordinator", "beforeCompletion", _3634, gtid);
		}

		// Resources flagged isFix2 are left out here because prePrepare later sends them the
		// combined beforeCompletionAndPrepare; for example, three resources with one fix2 give a
		// target size of two.
		int beforeCompletionTargetSize = 0;
		for (CoordinatorResource rsc : coordResources) {
			if (!rsc.isFix2()) {
				beforeCompletionTargetSize++;
			}
		}

		// TARGET 크기가 0이면 아무 일도 하지 않음.
		if (beforeCompletionTargetSize == 0) {
			// Both branches return without touching bCollector; the two log messages only tell no
			// resources at all apart from resources that are all fix2.
			if (coordResources.isEmpty()) {
				if (logger.isLoggable(_3684_LEVEL)) {
					logger.log(_3684_LEVEL, _3684);
				}
			} else {
				if (logger.isLoggable(_3685_LEVEL)) {
					logger.log(_3685_LEVEL, _3685);
				}
			}
			return;
		}

		// TARGET의 크기를 설정함.
		bCollector.setTotalNum(beforeCompletionTargetSize);

		// Each resource gets its own try, so one failed send does not stop requests to the rest.
		for (CoordinatorResource rsc : coordResources) {
			try {
				if (rsc.isFix2()) {
					continue;
				}
				if (logger.isLoggable(_3635_LEVEL)) {
					logger.logp(_3635_LEVEL, "Coordinator", "beforeCompletion", _3635, new Object[] { rsc, gtid });
				}

				rsc.beforeCompletion(ltid);
			} catch (TMException ex) {
				if (logger.isLoggable(_3636_LEVEL)) {
					logger.logp(_3636_LEVEL, "Coordinator", "beforeCompletion", _3636, new Object[] { rsc, gtid }, ex);
				}

				// No reply will come from a resource whose request failed, so the expected total
				// drops by one before the transaction is marked rollback-only.
				bCollector.reduceTotal(1);
				try {
					setRollbackOnly(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* beforeCompletion */
	@Override
	protected void postBeforeCompletion() {

		// The target count is recomputed rather than stored; with no non-fix2 resource this
		// returns before waiting on a collector whose total was never set.
		int beforeCompletionTargetSize = 0;
		for (CoordinatorResource rsc : coordResources) {
			if (!rsc.isFix2()) {
				beforeCompletionTargetSize++;
			}
		}

		// TARGET 크기가 0이면 아무 일도 하지 않음.
		if (beforeCompletionTargetSize == 0) {
			return;
		}

		try {
			if (logger.isLoggable(_3641_LEVEL)) {
				logger.logp(_3641_LEVEL, "Coordinator", "beforeCompletion", _3641, new Object[] { String.valueOf(prepareTO), gtid });
			}
			// A true result means some resource asked for rollback; a TMException from the wait is
			// handled below as a prepare timeout.
			boolean rollback = bCollector.waiting(prepareTO);
			if (rollback) {
				if (logger.isLoggable(_3642_LEVEL)) {
					logger.logp(_3642_LEVEL, "Coordinator", "beforeCompletion", _3642, gtid);
				}

				// An IllegalStateException from setRollbackOnly is only logged, so the phase still
				// completes.
				try {
					setRollbackOnly(true);
				} catch (IllegalStateException ise) {
					if (logger.isLoggable(_3804_LEVEL)) {
						logger.logp(_3804_LEVEL, "Coordinator", "beforeCompletion", _3639, new String[] { gtid.toString(), TxStatus.getState(getStatus()) }, ise);
					}
				}
			}
		} catch (TMException ex) {
			if (logger.isLoggable(_3643_LEVEL)) {
				logger.logp(_3643_LEVEL, "Coordinator", "beforeCompletion", _3643, gtid, ex);
			}

			// On timeout the prepare-timeout counter is raised, the shared timeout handler runs,
			// and the transaction is forced to rollback-only.
			JTAStatisticsProvider.incrementPrepareTimeOutCount();
			handleCommonTimeOut();

			try {
				setRollbackOnly(true);
			} catch (IllegalStateException ise) {
				if (logger.isLoggable(_3804_LEVEL)) {
					logger.logp(_3804_LEVEL, "Coordinator", "beforeCompletion", _3639, new String[] { gtid.toString(), TxStatus.getState(getStatus()) }, ise);
				}
			}
		}
	}

	@Override
	protected byte prePrepare() {
		if (logger.isLoggable(_3646_LEVEL)) {
			logger.logp(_3646_LEVEL, "Coordinator", "prepare", _3646, gtid);
		}

		byte rollback = 0;

		// Unlike beforeCompletion, every resource takes part here, fix2 or not.
		int len_remoteResources = coordResources.size();

		pCollector.setTotalNum(len_remoteResources);

		// With no sub-coordinators the zero flag is returned, after the collector total has been
		// set to zero.
		if (len_remoteResources == 0) {
			return rollback;
		}

		for (CoordinatorResource rsc : coordResources) {
			try {
				if (rsc.isFix2()) {
					if (logger.isLoggable(_3675_LEVEL)) {
						logger.logp(_3675_LEVEL, "Coordinator", "beforeCompletionAndPrepare", _3675, new Object[] { rsc, gtid });
					}
					// fix2 resources were skipped in beforeCompletion, so they get both steps in
					// one request; their replies arrive through beforeCompletionAndPrepareResponse
					// into the same pCollector.
					rsc.beforeCompletionAndPrepare(ltid);
				} else {
					if (logger.isLoggable(_3647_LEVEL)) {
						logger.logp(_3647_LEVEL, "Coordinator", "prepare", _3647, new Object[] { rsc, gtid });
					}
					rsc.prepare(ltid);
				}
			} catch (TMException ex) {
				if (!rsc.isFix2()) {
					if (logger.isLoggable(_3648_LEVEL)) {
						logger.logp(_3648_LEVEL, "Coordinator", "prepare", _3648, new Object[] { rsc, gtid }, ex);
					}
				}

				if (rsc.isFix2()) {
					if (logger.isLoggable(_3677_LEVEL)) {
						logger.logp(_3677_LEVEL, "Coordinator", "beforeCompletionAndPrepare", _3677, new Object[] { rsc, gtid }, ex);
					}
				}

				// Each failed send lowers the expected count and sets ROLLBACK_ONLY_SET, and a
				// fix2 failure also adds ROLLBACK_ONLY_SYSTEM; for example, one fix2 and one plain
				// failure out of four leaves a total of two with both flags set.
				pCollector.reduceTotal(1);

				rollback |= ROLLBACK_ONLY_SET;

				if (rsc.isFix2()) {
					rollback |= ROLLBACK_ONLY_SYSTEM;
				}
			}
		}

		return rollback;
	}

	/* prepare for RootCoordinator */
	@Override
	protected byte postPrepare(byte rollback) {
		if (logger.isLoggable(_3656_LEVEL)) {
			logger.logp(_3656_LEVEL, "Coordinator", "prepare", _3656, new Object[] { String.valueOf(prepareTO), gtid });
		}

		if (!coordResources.isEmpty()) {
			// If prePrepare already recorded a failure, the wait is skipped and only the replies
			// gathered so far form remotePrepared, so a later rollback reaches those that did
			// prepare.
			if (rollbackExceptionInPreparing(rollback)) {
				remotePrepared = pCollector.getPreparedList(ltid);
			} else {
				try {
					// Flags from the sub-coordinator replies are ORed into the flags from sending.
					byte result = pCollector.waiting(prepareTO);
					rollback |= result;
					boolean isSubCoordinatorNotPrepared = rollbackExceptionInPreparing(result);
					if (isSubCoordinatorNotPrepared && logger.isLoggable(_3657_LEVEL)) {
						logger.logp(_3657_LEVEL, "Coordinator", "prepare", _3657, gtid);
					}
				} catch (TMException ex) {
					if (logger.isLoggable(_3658_LEVEL)) {
						logger.logp(_3658_LEVEL, "Coordinator", "prepare", _3658, gtid, ex);
					}

					// On timeout the partial result gathered so far is kept, and ROLLBACK_ONLY_SET
					// is forced on top of it.
					JTAStatisticsProvider.incrementPrepareTimeOutCount();
					handleCommonTimeOut();

					// 일단 rollback으로 강제한다.
					rollback |= ROLLBACK_ONLY_SET | pCollector.getCurrentResult();
				}

				remotePrepared = pCollector.getPreparedList(ltid);
			}
		}
		else {
			// Assigned an empty list rather than left null, because preCommit, preRollback and
			// isNoPreparedResource call size on it.
			remotePrepared = new Vector();
		}

		// The local XA optimization runs only when preparing raised nothing; its outcome then
		// replaces the flags, giving ROLLBACK_ONLY_NO_FLAG on success and ROLLBACK_ONLY_SET on
		// failure.
		if (noExceptionInPreparing(rollback)) {
			if (!handleLocalResourceOptimization()) {
				rollback = ROLLBACK_ONLY_NO_FLAG;
			} else {
				rollback = ROLLBACK_ONLY_SET;
			}
		}

		return rollback;
	}

	/**
	 * Returns true when the transaction must roll back. The optimization is allowed only with
	 * exactly one local XA resource in total, either one reported by a sub-coordinator or the one
	 * held here; with none at all it returns false.
	 */
	private boolean handleLocalResourceOptimization() {
		boolean rollback = false;

		if (logger.isLoggable(_3659_LEVEL)) {
			logger.logp(_3659_LEVEL, "Coordinator", "prepare", _3659, gtid);
		}

		Vector localXArscs = pCollector.getLocalXAList();

		synchronized (localXAResourceLock) {
			if (localXArscs.size() > 0 || localXAResource != null) {
				// Traced cases: a list of size 0 with a held resource, or size 1 with none, enter
				// this branch; size 1 with a held resource, or size 2 or more, fall to the else
				// and roll back.
				if (localXArscs.size() <= 1 && (localXArscs.size() != 1 || localXAResource == null)) {

					// With an external Xid the optimization is refused and the transaction rolls
					// back.
					if (externalXid != null) {
						if (logger.isLoggable(_3793_LEVEL)) {
							logger.logp(_3793_LEVEL, "Coordinator", "prepare", _3793, gtid);
						}
						rollback = true;
					} else if (localXArscs.size() == 1) {
						CoordinatorResource crsc = null;

						if (logger.isLoggable(_3661_LEVEL)) {
							logger.logp(_3661_LEVEL, "Coordinator", "prepare", _3661, gtid);
						}

						try {
							crsc = getCoordinatorResource((TMInfo) localXArscs.elementAt(0));

							if (logger.isLoggable(_3662_LEVEL)) {
								logger.logp(_3662_LEVEL, "Coordinator", "prepare", _3662, new Object[] { crsc, gtid });
							}

							// The owning sub-coordinator commits the resource and answers through
							// commitLocalXAResourceResponse; a nonzero wait result means rollback.
							crsc.commitLocalXAResource(ltid);
							if (localXACollector.waiting(prepareTO) != 0) {
								if (logger.isLoggable(_3663_LEVEL)) {
									logger.logp(_3663_LEVEL, "Coordinator", "prepare", _3663, new Object[] { crsc, gtid });
								}
								rollback = true; // rollback exception
							}
						} catch (Throwable t) {
							if (logger.isLoggable(_3664_LEVEL)) {
								logger.logp(_3664_LEVEL, "Coordinator", "prepare", _3664, new Object[] { crsc, gtid }, t);
							}

							// Any Throwable here, including a missing resource from
							// getCoordinatorResource, is counted as a prepare timeout and leads to
							// rollback.
							JTAStatisticsProvider.incrementPrepareTimeOutCount();
							handleCommonTimeOut();
							rollback = true;
						} finally {
							if (logger.isLoggable(_3665_LEVEL)) {
								logger.logp(_3665_LEVEL, "Coordinator", "prepare", _3665, new Object[] { gtid, TxStatus.getState(rollback ? (byte) 1 : (byte) 0),
										crsc });
							}
						}

					} else {
						if (logger.isLoggable(_3666_LEVEL)) {
							logger.logp(_3666_LEVEL, "Coordinator", "prepare", _3666, gtid);
						}

						try {
							try {
								if (logger.isLoggable(_3667_LEVEL)) {
									logger.logp(_3667_LEVEL, "Coordinator", "prepare", _3667, new Object[] { localXAResource, gtid });
								}
								// A nonzero onePhaseCommit result or any Throwable means rollback.
								if (localXAResource.onePhaseCommit() != 0) {
									if (logger.isLoggable(_3668_LEVEL)) {
										logger.logp(_3668_LEVEL, "Coordinator", "prepare", _3668, new Object[] { localXAResource, gtid });
									}
									rollback = true; // rollback exception
								}
							} catch (Throwable ex) {
								if (logger.isLoggable(_3669_LEVEL)) {
									logger.logp(_3669_LEVEL, "Coordinator", "prepare", _3669, new Object[] { localXAResource, gtid }, ex);
								}
								rollback = true; // rollback exception
							}
						} finally {
							if (logger.isLoggable(_3670_LEVEL)) {
								logger.logp(_3670_LEVEL, "Coordinator", "prepare", _3670, new Object[] { localXAResource, gtid, TxStatus.getState(rollback ? (byte) 1 : (byte) 0) });
							}
							// The held resource is cleared in finally, still under
							// localXAResourceLock, whether the commit succeeded or not.
							localXAResource = null;
						}
					}
				} else {
					if (logger.isLoggable(_3660_LEVEL)) {
						logger.logp(_3660_LEVEL, "Coordinator", "prepare", _3660, new Object[] { gtid, localXAResource != null ? new Integer(1) : new Integer(0), new Integer(localXArscs.size()) });
					}

					rollback = true; // rollback exception
				}
			}
		}

		return rollback;
	}

	@Override
	protected byte preCommit(byte response) throws TMException {
		if (logger.isLoggable(_3697_LEVEL)) {
			logger.logp(_3697_LEVEL, "Coordinator", "commit", _3697, gtid);
		}

		// Once commit proceeds, the OTS decision timer started by setGlobalDecision is cancelled.
		if (otsDecisionTimer != null) {
			otsDecisionTimer.cancelOtsDecisionWaitingTimer();
		}

		// Only sub-coordinators that answered prepare are committed; this relies on postPrepare
		// having assigned remotePrepared.
		int len_remotePrepared = remotePrepared.size();
		if (len_remotePrepared == 0) {
			return response;
		}

		cCollector.setTotalNum(len_remotePrepared);

		for (int i = 0; i < len_remotePrepared; i++) {
			// The lookup sits outside the try, so a TMInfo with no matching resource ends
			// preCommit with its TMException instead of counting as one failure.
			CoordinatorResource rsc = getCoordinatorResource((TMInfo) remotePrepared.elementAt(i));

			try {
				if (logger.isLoggable(_3698_LEVEL)) {
					logger.logp(_3698_LEVEL, "Coordinator", "commit", _3698, new Object[] { rsc, gtid });
				}

				// The sub-coordinator is registered with the collector before its commit request
				// is sent.
				cCollector.addSubCoordinatorTMInfo(rsc.getTMServer());
				rsc.commit(ltid);
			} catch (TMException ex) {
				if (logger.isLoggable(_3699_LEVEL)) {
					logger.logp(_3699_LEVEL, "Coordinator", "commit", _3699, new Object[] { rsc, gtid }, ex);
				}

				// A failed send sets the response to 4 and lowers the expected count, and the loop
				// still commits the remaining resources.
				response = 4;
				cCollector.reduceTotal(1);
			}
		}

		return response;
	}

	@Override
	protected byte postCommit(byte response) {

		int len_remotePrepared = remotePrepared.size();
		if (len_remotePrepared > 0) {
			if (logger.isLoggable(_3704_LEVEL)) {
				logger.logp(_3704_LEVEL, "Coordinator", "commit", _3704, new Object[] { String.valueOf(commitTO), gtid });
			}

			try {
				// A false result only turns a response of 3 into 4, and any other incoming
				// response is kept; a timeout always gives 4 and raises both the commit-timeout
				// and general timeout counters.
				boolean result = cCollector.waiting(commitTO);

				if ((response == 3) && !result) {
					if (logger.isLoggable(_3705_LEVEL)) {
						logger.logp(_3705_LEVEL, "Coordinator", "commit", _3705, gtid);
					}
					
					response = 4;
				} 
			} catch (TMException ex) {
				if (logger.isLoggable(_3706_LEVEL)) {
					logger.logp(_3706_LEVEL, "Coordinator", "commit", _3706, gtid, ex);
				}

				JTAStatisticsProvider.incrementCommitTimeOutCount();
				JTAStatisticsProvider.incrementTimeOutCount();
				
				response = 4;
			}
		}

		if (logger.isLoggable(_3707_LEVEL)) {
			logger.logp(_3707_LEVEL, "Coordinator", "commit", _3707, gtid);
		}

		// Any response other than 4 logs the transaction done. A response of 4 records it as
		// incomplete with the local TMInfo time (-1 when there is no TMInfo), the current time,
		// the OTS resource, in-doubt Xids and failed sub-coordinators.
		if (response != 4) {
			if (logger.isLoggable(_3708_LEVEL)) {
				logger.logp(_3708_LEVEL, "Coordinator", "commit", _3708, gtid);
			}
			setDone();
		} else {
			if (logger.isLoggable(_3709_LEVEL)) {
				logger.logp(_3709_LEVEL, "Coordinator", "commit", _3709, gtid);
			}
			try {
				
				logManager.addIncompletedTX(ltid, TMServer.getTMInfo() != null ? TMServer.getTMInfo().getTime() : -1, System.currentTimeMillis(),
						externalXid, otsResource, indoubtXids, cCollector.getFailedSubCoordinators());

			} catch (Throwable ex) {
				// A failure to record is only logged, so the response is still returned.
				if (logger.isLoggable(_3756_LEVEL)) {
					logger.logp(_3756_LEVEL, "Coordinator", "setGlobalDecision", _3756, ex);
				}
			}
		}

		return response;
	}

	/**
	 * globalDecision becomes 3 even when logDone throws, since that failure is caught and only
	 * logged.
	 */
	private void setDone() {
		try {
			if (logger.isLoggable(_3754_LEVEL)) {
				logger.logp(_3754_LEVEL, "Coordinator", "setGlobalDecision", _3754, gtid);
			}

			logManager.logDone(ltid);

		} catch (Throwable ex) {
			if (logger.isLoggable(_3756_LEVEL)) {
				logger.logp(_3756_LEVEL, "Coordinator", "setGlobalDecision", _3756, ex);
			}
		}

		globalDecision = 3;
	}

	@Override
	protected byte preRollback() throws TMException {
		if (otsDecisionTimer != null) {
			otsDecisionTimer.cancelOtsDecisionWaitingTimer();
		}

		byte response = 1;

		// When a commit record was already written for an externally identified transaction, it is
		// marked done before the rollback proceeds.
		if (externalXid != null && doesLogCommit) {
			setDone();
		}
		// Before prepare every registered sub-coordinator is rolled back, after it only those in
		// remotePrepared; a failed call sets 4 but the loop continues.
		boolean prepared = isPrepared();

		if (logger.isLoggable(_3716_LEVEL)) {
			logger.logp(_3716_LEVEL, "Coordinator", "rollback", _3716, new Object[] { prepared ? "requiring" : "all", gtid });
		}

		int len_remotePrepared;
		if (prepared) {
			len_remotePrepared = remotePrepared.size();
		} else {
			len_remotePrepared = coordResources.size();
		}

		for (int i = 0; i < len_remotePrepared; i++) {
			CoordinatorResource rsc;

			if (prepared) {
				rsc = getCoordinatorResource((TMInfo) remotePrepared.elementAt(i));
			}
			else {
				rsc = coordResources.get(i);
			}

			if (logger.isLoggable(_3717_LEVEL)) {
				logger.logp(_3717_LEVEL, "Coordinator", "rollback", _3717, new Object[] { rsc, gtid });
			}

			try {
				rsc.rollback(ltid);
			} catch (TMException ex) {
				if (logger.isLoggable(_3718_LEVEL)) {
					logger.logp(_3718_LEVEL, "Coordinator", "rollback", _3718, new Object[] { rsc, gtid }, ex);
				}

				response = 4;
			}
		}

		return response;
	}

	/**
	 * Linear search by TMInfo equality that returns the first match and throws TMException when
	 * none is registered.
	 */
	private CoordinatorResource getCoordinatorResource(TMInfo tmInfo) throws TMException {
		for (CoordinatorResource coordinatorResource : coordResources) {
			if (coordinatorResource.getTMServer().equals(tmInfo)) {
				return coordinatorResource;
			}
		}

		throw new TMException("the coordinator resource does not exist : " + tmInfo);
	}

	@Override
	protected void innerDestroy() {
		// remotePrepared may still be null here if prepare never ran, hence the check before
		// clearing it.
		ThreadContexts.removeCoordinator(ltid);
		TMServer.disconnectContext();

		coordResources.clear();
		if(remotePrepared != null) {
			remotePrepared.clear();
		}
		
		indoubtXids.clear();

		coorImpl.destroy();
	}

	/* flush 명령 인터페이스 */
	@Override
	protected void innerFlush() throws TMException {
		if (logger.isLoggable(_3774_LEVEL)) {
			logger.logp(_3774_LEVEL, "Coordinator", "flush", _3774, gtid);
		}

		// Unlike the prepare path, flush goes to every resource and makes any failure an exception
		// rather than a flag.
		int len_remoteResources = coordResources.size();

		if (len_remoteResources == 0) {
			return;
		}

		// flush용 collector를 설정함.
		fCollector.setTotalNum(len_remoteResources);

		// 리소스들에게 flush.
		for (CoordinatorResource rsc : coordResources) {
			if (logger.isLoggable(_3775_LEVEL)) {
				logger.logp(_3775_LEVEL, "Coordinator", "flush", _3775, new Object[] { rsc, gtid });
			}

			try {
				rsc.flush(ltid);
			} catch (TMException ex) {
				if (logger.isLoggable(_3776_LEVEL)) {
					logger.logp(_3776_LEVEL, "Coordinator", "flush", _3776, new Object[] { rsc, gtid }, ex);
				}
				// The first failed send is rethrown at once, so later resources are not flushed
				// and no wait happens.
				throw ex;
			}
		}

		flush_subcoordinator();

		boolean result;
		try {
			if (logger.isLoggable(_3777_LEVEL)) {
				logger.logp(_3777_LEVEL, "Coordinator", "flush", _3777, new Object[] { String.valueOf(prepareTO), gtid });
			}
			// A timeout is rethrown wrapped with the GTID; a true result means a sub-coordinator
			// asked for rollback and is also reported as a TMException.
			result = fCollector.waiting(prepareTO);
		} catch (TMException ex) {
			throw new TMException(_3778, gtid.toString(), ex);
		}

		if (result) {
			// rollback
			throw new TMException(_3779, gtid.toString());
		}
	}

	@Override
	protected boolean isNoPreparedResource() {
		// Reports no prepared resource only when no sub-coordinator prepared and the base class
		// also finds none; remotePrepared must already be set by postPrepare.
		return (remotePrepared.size() == 0) && super.isNoPreparedResource();
	}

	@Override
	protected byte setReadOnlyStatus() {
		return 2;
	}

	@Override
	protected byte setCommitStatus() {
		if (logger.isLoggable(_3674_LEVEL)) {
			logger.logp(_3674_LEVEL, "Coordinator", "prepare", _3674, new Object[] { "root", gtid });
		}

		return 0;
	}

	/******************************************************************************/
	/* 2PC related public methods */
	/******************************************************************************/

	public void prepareResponse(TMInfo subCoord, byte response) {
		// Called when a sub-coordinator answers prepare; the reply lands in pCollector, on which
		// postPrepare is waiting.
		if (logger.isLoggable(_3679_LEVEL)) {
			logger.logp(_3679_LEVEL, "Coordinator", "prepareResponse", _3679, new Object[] { TxStatus.getState(response), subCoord });
		}

		pCollector.received(subCoord, response);
	}

	public void beforeCompletionAndPrepareResponse(TMInfo subCoord, byte response) {
		if (logger.isLoggable(_3678_LEVEL)) {
			logger.logp(_3678_LEVEL, "Coordinator", "beforeCompletionAndPrepareResponse", _3678, new Object[] { TxStatus.getState(response), subCoord });
		}

		pCollector.received(subCoord, response);
	}

	@Override
	public void setExternalXid(Xid xid) {
		if (logger.isLoggable(_3790_LEVEL)) {
			logger.logp(_3790_LEVEL, "Coordinator", "setExternalXid", _3790, new Object[] { gtid, xid });
		}

		this.externalXid = xid;
		coorImpl.setGlobalTID(externalXid);
	}

	/**
	 * Returns the stored decision without recomputing it, so the result is -1 before any decision.
	 */
	public byte replayCompletion() {
		if (logger.isLoggable(_3695_LEVEL)) {
			logger.logp(_3695_LEVEL, "Coordinator", "replayCompletion", _3695, new Object[] { gtid, TxStatus.getState(globalDecision) });
		}

		return globalDecision;
	}

	public void commitResponse(TMInfo tmInfo, boolean done) {
		if (logger.isLoggable(_3713_LEVEL)) {
			logger.logp(_3713_LEVEL, "Coordinator", "commitResponse", _3713, new Object[] { done ? "done" : "fail", gtid });
		}

		cCollector.received(tmInfo, done);
	}

	public void beforeCompletionResponse(byte done) {
		if (logger.isLoggable(_3714_LEVEL)) {
			logger.logp(_3714_LEVEL, "Coordinator", "beforeCompletionResponse", _3714, new Object[] { TxStatus.getState(done), gtid });
		}

		bCollector.received(done);
	}

	public void commitLocalXAResourceResponse(boolean commit) {
		if (logger.isLoggable(_3746_LEVEL)) {
			logger.logp(_3746_LEVEL, "Coordinator", "commitLocalXAResourceResponse", _3746, new Object[] { commit ? "commit" : "rollback", gtid });
		}

		localXACollector.received(commit);
	}

	/**
	 * Any sub-coordinator forces a count of 2 so the caller takes the two-phase path; otherwise
	 * the local resource count is returned.
	 */
	public int getNumResources() {
		if (coordResources.size() != 0) {
			// 2 phase를 위해서.
			if (logger.isLoggable(_3747_LEVEL)) {
				logger.logp(_3747_LEVEL, "Coordinator", "getNumResources", _3747, gtid);
			}

			return 2;
		} else {
			// one phase commit을 위해서
			int size = localResources.size();
			if (logger.isLoggable(_3748_LEVEL)) {
				logger.logp(_3748_LEVEL, "Coordinator", "getNumResources", _3748, new Object[] { String.valueOf(size), gtid });
			}

			return size;
		}
	}

	public long getLTID() {
		if (logger.isLoggable(_3762_LEVEL)) {
			logger.logp(_3762_LEVEL, "Coordinator", "getLTID", _3762, new Object[] { String.valueOf(ltid), gtid });
		}

		return ltid;
	}

	public void flushResponse(byte b) {
		if (logger.isLoggable(_3788_LEVEL)) {
			logger.logp(_3788_LEVEL, "Coordinator", "flushResponse", _3788, TxStatus.getState(b));
		}

		fCollector.received(b);
	}

	public Xid getExternalXid() {
		if (logger.isLoggable(_3791_LEVEL)) {
			logger.logp(_3791_LEVEL, "Coordinator", "getExternalXid", _3791, externalXid);
		}

		return externalXid;
	}

	public org.omg.CosTransactions.Coordinator getOTSCoordinator() {
		return coorImpl.object();
	}

	public byte getGlobalDecision() {
		if (logger.isLoggable(_3757_LEVEL)) {
			logger.logp(_3757_LEVEL, "Coordinator", "getGlobalDecision", _3757, new Object[] { gtid, TxStatus.getState(globalDecision) });
		}

		return this.globalDecision;
	}

	@Override
	protected void setGlobalDecision(byte decision) throws TMException {
		if (logger.isLoggable(_3749_LEVEL)) {
			logger.logp(_3749_LEVEL, "Coordinator", "setGlobalDecision", _3749, new Object[] { "global ", gtid, TxStatus.getState(decision) });
		}

		// Listeners run before and after the decision. If logCommit fails, the after-listener is
		// still called before the TMException is thrown, so the two calls stay paired.
		ProfileManager.getInstance().callListener(CoordinatorProfileStages.BEFORE_SETDECISION, this);

		// globalDecision is assigned before logging, so it keeps the new value even when logCommit
		// fails.
		globalDecision = decision;
		if (decision == 0) {
			try {
				if (logger.isLoggable(_3750_LEVEL)) {
					logger.logp(_3750_LEVEL, "Coordinator", "setGlobalDecision", _3750, gtid);
				}
                        
				// Decision 0 writes a commit record and sets doesLogCommit, which preRollback
				// later checks.
				logManager.logCommit(ltid, externalXid, otsResource);
				doesLogCommit = true;
			}
			catch (Throwable ex) {
				ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_SETDECISION, this);
				throw new TMException(_3752, ex);
			}
		}

		// Any decision other than 2 with an OTS resource present starts a decision-waiting timer,
		// which preCommit and preRollback cancel.
		if ((decision != 2) && (otsResource != null)) {
			otsDecisionTimer = new OtsDecisionWaitingTimer();
			otsDecisionTimer.startOtsDecisionWaitingTimer(otsResource);
		}

		ProfileManager.getInstance().callListener(CoordinatorProfileStages.AFTER_SETDECISION, this);
	}
        
        /**
         * The OTS resource set here goes to logCommit and addIncompletedTX, and its presence
         * enables the decision timer.
         */
        public void setOTSResource(ResourceImpl rsc) {
        	otsResource = rsc;
        }

	@Override
	public void addIndoubtXid(Xid xid) {
		// Null Xids are ignored; duplicates are kept because add does not check for them.
		if (xid == null) {
			return;
		}
		indoubtXids.add(xid);
	}

}
