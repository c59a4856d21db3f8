package jeus.transaction.sub;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.transaction.xa.Xid;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.JTAStatisticsProvider;
import jeus.transaction.PreparedTimerEntry;
import jeus.util.properties.JeusTMProperties;
import jeus.transaction.TMException;
import jeus.transaction.TMServer;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.FlushRequestResponseCollector;
import jeus.transaction.collector.RegResponseCollector;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.message.JeusMessage_TM4;
import jeus.util.pool.ScheduledExecutor;

/**
 * This class acts as a coordinator inside thread context.
 * 
 */
public final class SubCoordinator extends Coordinator {
	/**
	 * Reference to a root coordinator proxy.
	 */
	private RootCoordinatorDelegate root;

	private final RegResponseCollector regCollector = new RegResponseCollector();

	private final FlushRequestResponseCollector frCollector = new FlushRequestResponseCollector();

	private final AtomicBoolean resourceRegistered = new AtomicBoolean(false);

	private boolean isRegistered;

	/**
	 * Time-out for waiting registration.
	 */
	private final long regTO = 120000L;

	/**
	 * Time-out for waiting commit decision.
	 */
	private final long preparedTO = JeusTMProperties.preparedTO;

	/**
	 * The timer entry for checking prepared time-out, after sending prepare
	 * request.
	 */
	private PreparedTimerEntry preparedTimer;

	private final Object preparedTimerLock = new Object();

	public SubCoordinator(final RootCoordinatorDelegate root, GTID gtid, long timeout, boolean needToRootRegister) {
		super(gtid, timeout);

		if (logger.isLoggable(JeusMessage_TM1._3601_LEVEL))
			logger.logp(JeusMessage_TM1._3601_LEVEL, "Coordinator", "<init>", JeusMessage_TM1._3601, new Object[] { "sub", gtid, String.valueOf(timeout) });

		this.root = root;
		this.resourceRegistered.set(!needToRootRegister);
	}

	@Override
	public void registerOwnToRootCoordinator() {
		if (this.resourceRegistered.compareAndSet(false, true)) {
			if (logger.isLoggable(JeusMessage_TM1._3602_LEVEL))
				logger.logp(JeusMessage_TM1._3602_LEVEL, "Coordinator", "registerToRootCoordinator", JeusMessage_TM1._3602, new Object[] { root, gtid });

			try {
				root.registerResource();
			} catch (Throwable t) {
				resourceRegistered.set(false);
				if (logger.isLoggable(JeusMessage_TM1._3604_LEVEL))
					logger.logp(JeusMessage_TM1._3604_LEVEL, "Coordinator", "registerToRootCoordinator", JeusMessage_TM1._3604, root, t);
			}	
		}
	}

	/**
	 * Sets registration as completed.
	 * @see jeus.transaction.collector.RegResponseCollector#alreadyRegistered
	 */
	public void processAlreadyRegistered() {
		boolean isAlreadyRegistered = resourceRegistered.get();
		if (logger.isLoggable(JeusMessage_TM1._3799_LEVEL)) {
			logger.logp(JeusMessage_TM1._3799_LEVEL, "Coordinator", "processAlreadyRegistered", JeusMessage_TM1._3799, isAlreadyRegistered ? "already" : "NOT");
		}
		
		if (isAlreadyRegistered) {
			regCollector.alreadyRegistered(this);
			isRegistered = true;
		}
	}

	/**
	 * Checks whether this coordinator is successfully registered to root
	 * coordinator.
	 * 
	 * @exception TMException
	 *                If a registration is failed.
	 * @see jeus.transaction.collector.RegResponseCollector#check
	 */
	public void checkRegistration() throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3620_LEVEL))
			logger.logp(JeusMessage_TM1._3620_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3620, root);

		if (regCollector != null) {
			if (logger.isLoggable(JeusMessage_TM1._3621_LEVEL))
				logger.logp(JeusMessage_TM1._3621_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3621, new Object[] { String.valueOf(regTO), root });

			if (resourceRegistered.get()) 
				isRegistered = regCollector.check(regTO);
			else 
				isRegistered = false;
				
			if (logger.isLoggable(JeusMessage_TM1._3622_LEVEL))
				logger.logp(JeusMessage_TM1._3622_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3622, new Object[] { root, String.valueOf(isRegistered) });

			if (!isRegistered) {
				try {
					rollback();
				} catch (IllegalStateException ise) {
					// do nothing
				} catch (TMException e) {
					// do nothing
				}

				destroy();
				logger.log(JeusMessage_TM1._3631_LEVEL, JeusMessage_TM1._3631, root.getTMInfo().getIPString());

				throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TM1._3630, new Object[] { getGTID(), root.getTMInfo().getIPString() }));
			}
		} else {
			if (logger.isLoggable(JeusMessage_TM1._3623_LEVEL))
				logger.logp(JeusMessage_TM1._3623_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3623);
		}
	}

	/**
	 * Set the notification result of transaction that is received from root
	 * coordinator for regitration.
	 * 
	 * @param isSuccessful
	 *            Whether a registration is successful.
	 */
	public void registered(boolean isSuccessful) {
		if (logger.isLoggable(JeusMessage_TM1._3624_LEVEL))
			logger.logp(JeusMessage_TM1._3624_LEVEL, "Coordinator", "registered", JeusMessage_TM1._3624, root);

		if (regCollector != null) {
			regCollector.received(isSuccessful);
		}
	}

	public boolean isRegCheckRequired() {
		if (logger.isLoggable(JeusMessage_TM1._3625_LEVEL))
			logger.logp(JeusMessage_TM1._3625_LEVEL, "Coordinator", "isRegCheckRequired", JeusMessage_TM1._3625, new Object[] { root, Boolean.valueOf(!isRegistered) });

		return !isRegistered;
	}

	/**
	 * After checking this coordinator depended resources all read-only, sets
	 * this decision is been read-only.
	 * 
	 * @return The read-only vote for decision of this transaction branch.
	 * @see jeus.transaction.Coordinator#setReadOnlyStatus
	 */
	@Override
	protected byte setReadOnlyStatus() {
		if (localXAResource != null) {
			synchronized (localXAResourceLock) {
				if (localXAResource == null) {
					return 2;
				}
			}
			return 7;
		}

		return 2;
	}

	/**
	 * Determine decision based on weather rollback-only is set. Speed up the
	 * process by performing beforeCompletion and prepare at the same time. 
	 */
	public byte beforeCompletionAndPrepare() {
		try {
			beforeCompletion();
		} catch (IllegalStateException e) {
			return 10;
		}

		if (isRollbackOnly()) {
			return isRollbackOnlyBySystem() ? (byte) 10 : (byte) 1;
		}

		return prepare();
	}

	/**
	 * The method called at the end of prepare.
	 * 
	 * @param rollback
	 *            Vote for root coordinator
	 * @return pass the vote as is
	 * @see jeus.transaction.Coordinator#postPrepare
	 */
	@Override
	protected byte postPrepare(byte rollback) {
		if (logger.isLoggable(JeusMessage_TM0._2812_LEVEL))
			logger.logp(JeusMessage_TM0._2812_LEVEL, "RootCoordinatorProxy", "prepare", JeusMessage_TM0._2812);

		TMServer.addIncompleteSubTx(this);
		setPreparedTimer();

		return rollback;
	}

	/**
	 * The method called at the end of commit.
	 * 
	 * @param response
	 *            decision of txn
	 * @return pass the decision as is
	 * @see jeus.transaction.Coordinator#postCommit
	 */
	@Override
	protected byte postCommit(byte response) {
		// remove Sub-Coordinator from its TM's IncompletedTransactionList
		if (response == 3) {
			removeIncompletedSubTx();
		}
		return response;
	}

	/**
	 * The method called at the beginning of rollback.
	 * 
	 * @return the rollback vote.
	 * @see jeus.transaction.Coordinator#preRollback
	 */
	@Override
	protected byte preRollback() {
		TMServer.removeIncompleteSubTx(this);
		return 1;
	}

	/**
	 * Destroy. {@inheritDoc}
	 * 
	 * @see jeus.transaction.Coordinator#innerDestroy
	 */
	@Override
	protected void innerDestroy() {
		// remove coordinator in manager's context table.
		ThreadContexts.removeCoordinator(gtid);

		// remove this Context from this manager's context.
		TMServer.disconnectContext();
		
		cancelPreparedTimer();
	}

	/**
	 * In order to lay out protocol, it requests flush to root coordinator and
	 * waiting for its result. {@inheritDoc}
	 * 
	 * @see jeus.transaction.Coordinator#innerFlush
	 */
	@Override
	protected void innerFlush() throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3780_LEVEL))
			logger.logp(JeusMessage_TM1._3780_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3780, new Object[] { root, gtid });

		// request flushing to root coordinator
		root.requestFlush();

		// wait for flush result
		boolean result;
		try {
			if (logger.isLoggable(JeusMessage_TM1._3781_LEVEL))
				logger.logp(JeusMessage_TM1._3781_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3781, new Object[] { String.valueOf(prepareTO), root, gtid });

			result = frCollector.waiting(prepareTO);
		} catch (TMException ex) {
			if (logger.isLoggable(JeusMessage_TM1._3782_LEVEL))
				logger.logp(JeusMessage_TM1._3782_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3782, new Object[] { root, gtid }, ex);
			throw ex;
		}

		if (result) {
			throw new TMException(JeusMessage_TM1._3783, new String[] { root.toString(), gtid.toString() });
		}
	}

	/**
	 * After checking this coordinator depended resources, sets this decision is
	 * committed. {@inheritDoc}
	 * 
	 * @see jeus.transaction.Coordinator#setCommitStatus
	 */
	@Override
	protected byte setCommitStatus() {
		checked: {
			if (localXAResource != null) {
				synchronized (localXAResourceLock) {
					// the local resource was released meanwhile
					if (localXAResource == null) {
						break checked;
					}

					if (logger.isLoggable(JeusMessage_TM1._3673_LEVEL))
						logger.logp(JeusMessage_TM1._3673_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3673, gtid);
				}

				return 6;
			}
		}

		if (logger.isLoggable(JeusMessage_TM1._3674_LEVEL))
			logger.logp(JeusMessage_TM1._3674_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3674, new Object[] { "sub", gtid });

		return 0;
	}

	/**
	 * Throws when the time limitation of commit decision, after root
	 * coordinator complete prepare actions.
	 */
	public void preparedTimeout(PreparedTimerEntry entry) {
		if (logger.isLoggable(JeusMessage_TM1._3688_LEVEL))
			logger.logp(JeusMessage_TM1._3688_LEVEL, "Coordinator", "preparedTimeout", JeusMessage_TM1._3688, gtid);
		
		// the old preparedTimer have to be no-operated.
		synchronized (preparedTimerLock) {
			if (preparedTimer != entry) {
				return;
			}
		}

		if (logger.isLoggable(JeusMessage_TM1._3690_LEVEL))
			logger.logp(JeusMessage_TM1._3690_LEVEL, "Coordinator", "preparedTimeout", JeusMessage_TM1._3690, gtid);

		synchronized (localXAResourceLock) {
			if (localXAResource != null) {
				TMServer.removeIncompleteSubTx(this);
				try {
					rollback();
				} catch (IllegalStateException e) {
					if (logger.isLoggable(JeusMessage_TM1._3689_LEVEL))
						logger.logp(JeusMessage_TM1._3689_LEVEL, "Coordinator", "preparedTimeout", JeusMessage_TM1._3689, gtid, e);
				} catch (TMException e) {
				}

				destroy();
			}
		}
		
		JTAStatisticsProvider.incrementPreparedTimeOutCount();
		JTAStatisticsProvider.incrementTimeOutCount();
		return;
	}

	private void setPreparedTimer() {
		if (logger.isLoggable(JeusMessage_TM1._3680_LEVEL))
			logger.logp(JeusMessage_TM1._3680_LEVEL, "Coordinator", "setPreparedTimer", JeusMessage_TM1._3680, gtid);
		
		synchronized (preparedTimerLock) {
			if (logger.isLoggable(JeusMessage_TM1._3681_LEVEL))
				logger.logp(JeusMessage_TM1._3681_LEVEL, "Coordinator", "setPreparedTimer", JeusMessage_TM1._3681, new Object[] { String.valueOf(preparedTO), gtid });
			
			if (logger.isLoggable(JeusMessage_TM3._5201_LEVEL)) {
				long time = System.currentTimeMillis() + preparedTO;
				logger.logp(JeusMessage_TM3._5201_LEVEL, "TimerEntry", "<init>", JeusMessage_TM3._5201, new Object[] { this, String.valueOf(time) });
			}
			
			preparedTimer = new PreparedTimerEntry(this);
			ScheduledExecutor.getInstance().schedule(preparedTimer, preparedTO);
		}
	}

	/**
	 * The response for flush request from root coordinator.
	 * 
	 * @param response
	 *            response decision of txn
	 * @see jeus.transaction.collector.FlushRequestResponseCollector#received
	 */
	public void requestFlushResponse(byte response) {
		if (logger.isLoggable(JeusMessage_TM1._3789_LEVEL))
			logger.logp(JeusMessage_TM1._3789_LEVEL, "Coordinator", "requestFlushResponse", JeusMessage_TM1._3789, TxStatus.getState(response));

		frCollector.received(response);
	}

	/**
	 * Cancelled when root coordinator's prepared method is finished without
	 * errors and then commit decision notice is received.
	 */
	public void cancelPreparedTimer() {
		if (logger.isLoggable(JeusMessage_TM1._3683_LEVEL))
			logger.logp(JeusMessage_TM1._3683_LEVEL, "Coordinator", "disablePreparedTO", JeusMessage_TM1._3683, gtid);

		synchronized (preparedTimerLock) {
			if (preparedTimer != null) {
				preparedTimer.cancel();
				preparedTimer = null;
				
				if (logger.isLoggable(JeusMessage_TM1._3687_LEVEL))
					logger.logp(JeusMessage_TM1._3687_LEVEL, "Coordinator", "disablePreparedTO", JeusMessage_TM1._3687, gtid);
			}
		}
	}

	/**
	 * Commit the associated local XAResource through one-phase commit.
	 * <p>
	 * If there is just one enlisted resource, the whole branch is committed
	 * in one phase; otherwise only the local XAResource is.
	 * 
	 * @return commit decision.
	 */
	public byte commitLocalXAResource() {
		if (logger.isLoggable(JeusMessage_TM1._3741_LEVEL))
			logger.logp(JeusMessage_TM1._3741_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3741, new Object[] { localXAResource, gtid });

		byte result;
		synchronized (localXAResourceLock) {
			if (localXAResource == null) {
				return 1;
			}

			try {
				// do onephase or ppc commit
				if (localResources.size() == 1) {
					if (logger.isLoggable(JeusMessage_TM4._6307_LEVEL))
						logger.logp(JeusMessage_TM4._6307_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM4._6307, new Object[] { gtid });

					result = onePhaseCommit();
					if (result == 0) {
						if (logger.isLoggable(JeusMessage_TM1._3743_LEVEL))
							logger.logp(JeusMessage_TM1._3743_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3743,
									new Object[] { localXAResource, gtid });
						
						cancelPreparedTimer();
						this.removeIncompletedSubTx();
						return 9;
					} else {
						if (logger.isLoggable(JeusMessage_TM1._3744_LEVEL))
							logger.logp(JeusMessage_TM1._3744_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3744,
									new Object[] { localXAResource, gtid });
					}
				} else {
					result = localXAResource.onePhaseCommit();
					if (result == 0) {
						if (logger.isLoggable(JeusMessage_TM1._3743_LEVEL))
							logger.logp(JeusMessage_TM1._3743_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3743,
									new Object[] { localXAResource, gtid });
						
						cancelPreparedTimer();
						setPreparedTimer();
					} else {
						if (logger.isLoggable(JeusMessage_TM1._3744_LEVEL))
							logger.logp(JeusMessage_TM1._3744_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3744,
									new Object[] { localXAResource, gtid });
					}
				}
			} catch (Throwable t) {
				result = 1;

				if (logger.isLoggable(JeusMessage_TM1._3745_LEVEL))
					logger.logp(JeusMessage_TM1._3745_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3745,
							new Object[] { localXAResource, gtid }, t);
			} finally {
				localXAResource = null;
			}
		}

		return result;
	}

	/* remove Sub-Coordinator from its TM's IncompletedTransactionList */
	public void removeIncompletedSubTx() {
		TMServer.removeIncompleteSubTx(this);
	}

	/**
	 * Should not call this method
	 */
	@Override
	public void addIndoubtXid(Xid xid) {
		// do nothing
	}
}
