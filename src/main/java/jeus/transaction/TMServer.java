/*
 * Runs this JVM's server transaction manager as static state. init picks the host address and a
 * start time, then starts the link manager, whose TMInfo becomes this TM's identity and branch
 * qualifier base. It then installs the server context sender/receiver, schedules coordinator
 * cleanup, loads profile listeners, opens the log (HOWL or a null log) and starts a recovery
 * thread; stop tears these down. In between, createRootCoordinator and contextPropagated register
 * coordinators in ThreadContexts and bind them to the calling thread, and the log methods delegate
 * to the current log manager. Local resources that fail with a retryable error are queued and
 * retried by one daemon thread, which also finishes in-doubt transactions in the log once every
 * branch is done.
 */
package jeus.transaction;

import static jeus.util.message.JeusMessage_TM3.*;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.InvalidTransactionException;
import javax.transaction.xa.Xid;

import jeus.net.ConnectorException;
import jeus.transaction.client.ClientContextSenderReceiver;
import jeus.transaction.comm.TMLink;
import jeus.transaction.comm.TMLinkManager;
import jeus.transaction.logging.HowlLogManager;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.LogManager;
import jeus.transaction.logging.NullLogManager;
import jeus.transaction.logging.ReferenceInfo;
import jeus.transaction.logging.TxRecoveryDelegator;
import jeus.transaction.profile.ProfileListener;
import jeus.transaction.profile.ProfileManager;
import jeus.transaction.resources.LocalResource;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.sub.RootCoordinatorDelegate;
import jeus.transaction.sub.SubCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusTMProperties;

import org.objectweb.howl.log.xa.XACommittingTx;

/**
 * Server-side transaction manager: a static facade over the one {@link TMLinkManager} (links to other
 * TMs) and the one {@link LogManager} (transaction log and recovery) of this JVM. The coordinators
 * themselves are registered in {@link ThreadContexts}.
 */
public final class TMServer {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/** first port tried when init is given no port; the link manager scans 256 ports from here */
	private static final int START_PORT = 30000;

	/** virtual port of a server TM (a client TM has -1) */
	private static final int CON_ID = 0;

	/** this TM's branch qualifier base: the bytes of its TMInfo, ending with the 4-byte start time */
	public static byte[] bqbase;

	/**
	 * Set true only as the last step of a successful init, and set false as the first step of
	 * stop; createRootCoordinator and doRecovery refuse work while it is false.
	 */
	private static volatile boolean initialized;
	/**
	 * These three are volatile and read without the class lock, so readers copy them into a local
	 * first and check that copy for null, because stop may clear the field between a check and a
	 * use.
	 */
	private static volatile TMInfo tmInfo;
	private static volatile TMLinkManager linkManager;
	private static volatile LogManager logManager;
	private static CoordinatorCleanupTask cleanupTask;
	private static Thread recoveryThread;
	/**
	 * The last start time handed out, so an init after a stop in the same JVM always gets a later
	 * time than the run before.
	 */
	private static int lastStartTime;

	/**
	 * Never reset by stop, so local transaction ids keep growing across restarts in one JVM; the
	 * first transaction gets 1.
	 */
	private static final AtomicLong ltidGenerator = new AtomicLong();
	/**
	 * Serializes the look-up-or-create of sub-coordinators, so two contexts of one GTID arriving
	 * at once make only one SubCoordinator.
	 */
	private static final Object subLock = new Object();

	/** failed local resources waiting for a retry, with their stage (0 prepare, 1 commit, 2 rollback, 3 one-phase) */
	private static final Map<LocalResource, Byte> failedResources = new LinkedHashMap<LocalResource, Byte>();
	/**
	 * Guarded by the failedResources lock; non-null while a retry thread should run, and a retry
	 * thread exits as soon as it no longer finds itself here.
	 */
	private static Thread failedResourceThread;

	/** branches completed by the retry thread before their root logged the incomplete transaction */
	private static final Map<GTID, List<Xid>> completedChildXids = new HashMap<GTID, List<Xid>>();

	private TMServer() {
	}

	// ------------------------------------------------------------------ start and stop

	public static synchronized void init(String serverName, int port, String logDir) throws TMException {
		// A second init while running returns without effect, as does any init when the TM is
		// switched off by property.
		if (initialized || JeusTMProperties.NOT_USE_TM)
			return;
		if (logger.isLoggable(_5401_LEVEL))
			logger.log(_5401_LEVEL, _5401);
		if (logger.isLoggable(_5432_LEVEL)) {
			logger.log(_5432_LEVEL, _5432, String.valueOf(JeusTMProperties.activeTO));
			logger.log(_5433_LEVEL, _5433, String.valueOf(JeusTMProperties.prepareTO));
			logger.log(_5434_LEVEL, _5434, String.valueOf(JeusTMProperties.preparedTO));
			logger.log(_5435_LEVEL, _5435, String.valueOf(JeusTMProperties.commitTO));
			logger.log(_5436_LEVEL, _5436, String.valueOf(JeusTMProperties.recoveryTO));
			logger.log(_5437_LEVEL, _5437, String.valueOf(JeusTMProperties.incompleteTO));
		}

		try {
			byte[] ip;
			try {
				// The local host's address, or the loopback address when the host name cannot be
				// resolved.
				ip = InetAddress.getLocalHost().getAddress();
			} catch (UnknownHostException e) {
				ip = InetAddress.getLoopbackAddress().getAddress();
			}
			if (logger.isLoggable(_5415_LEVEL))
				logger.log(_5415_LEVEL, _5415, InetAddress.getByAddress(ip).getHostAddress());

			// Whole seconds, forced past the previous run: a first init at second 1000 gives 1000,
			// and a stop and re-init in that same second gives 1001 instead of a repeat.
			int startTime = Math.max((int) (System.currentTimeMillis() / 1000), lastStartTime + 1);
			lastStartTime = startTime;

			if (logger.isLoggable(_5404_LEVEL))
				logger.log(_5404_LEVEL, _5404);
			TMLinkManager manager = new TMLinkManager();
			// With no port given (0 or less), START_PORT is passed as the third argument, from
			// which the link manager scans; with a port given, 0 is passed there.
			manager.init(ip, port, port <= 0 ? START_PORT : 0, startTime, CON_ID, null);
			linkManager = manager;
			if (logger.isLoggable(_5405_LEVEL))
				logger.log(_5405_LEVEL, _5405);
			// This TM's identity is what the link manager reports after its init; bqbase is that
			// identity's byte form, so every branch qualifier made later ends with this run's
			// start time.
			tmInfo = manager.getMyInfo();
			bqbase = makeBQBase(tmInfo);

			ContextSenderReceiver.setContextSenderReceiver(new ServerContextSenderReceiver());

			long interval = JeusTMProperties.COORDINATOR_DESTROY_TIMEOUT_CHECK_INTERVAL;
			if (logger.isLoggable(_5407_LEVEL))
				logger.log(_5407_LEVEL, _5407, String.valueOf(JeusTMProperties.COORDINATOR_DESTROY_TIMEOUT), String.valueOf(interval));
			cleanupTask = new CoordinatorCleanupTask(JeusTMProperties.COORDINATOR_DESTROY_TIMEOUT);
			// An interval of 0 or less disables periodic cleanup; the task is still created so
			// that stop has something to cancel.
			if (interval > 0)
				ScheduledExecutor.getInstance().scheduleAtFixedRate(cleanupTask, interval, interval);

			loadProfileListeners();

			if (logger.isLoggable(_5408_LEVEL))
				logger.log(_5408_LEVEL, _5408, serverName);
			// With NO_LOGGING a NullLogManager is used, which registerXAResourceReference treats
			// as having no log; otherwise logDir overrides the configured log directory.
			if (JeusTMProperties.NO_LOGGING) {
				logManager = new NullLogManager();
			} else {
				String dir = logDir != null ? logDir : JeusTMProperties.TX_LOG_DIR;
				if (logger.isLoggable(_5439_LEVEL))
					logger.log(_5439_LEVEL, _5439, dir);
				logManager = new HowlLogManager(serverName, tmInfo, dir);
			}
			logManager.start(System.currentTimeMillis());

			// Recovery of the logged in-doubt transactions runs in the background, so init returns
			// before it finishes; waitForRecovery lets callers block on it.
			recoveryThread = new RecoveryThread(logManager, "RecoveryThread");
			recoveryThread.start();

			initialized = true;
			if (logger.isLoggable(_5412_LEVEL))
				logger.log(_5412_LEVEL, _5412, tmInfo);
		} catch (Throwable t) {
			if (logger.isLoggable(_5411_LEVEL))
				logger.log(_5411_LEVEL, _5411, t);
			stop();
			throw (t instanceof TMException) ? (TMException) t : new TMException(t);
		}
	}

	private static void loadProfileListeners() {
		String classes = JeusTMProperties.PROFILE_LISTENER_CLASSES;
		if (classes == null || classes.trim().length() == 0)
			return;
		if (logger.isLoggable(_5570_LEVEL))
			logger.log(_5570_LEVEL, _5570, classes);

		// Profiling is enabled before any class loads, so it stays on even if every listener
		// fails; each name is built through its no-argument constructor, and objects that are not
		// ProfileListener, or that fail to load, are logged and skipped.
		ProfileManager profile = ProfileManager.getInstance();
		profile.setEnable(true);
		StringTokenizer st = new StringTokenizer(classes, JeusTMProperties.PROFILE_LISTENER_CLASSES_DELIMITERS);
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (logger.isLoggable(_5571_LEVEL))
				logger.log(_5571_LEVEL, _5571, name);
			try {
				Object listener = Class.forName(name).getDeclaredConstructor().newInstance();
				if (listener instanceof ProfileListener)
					profile.addListener((ProfileListener) listener);
				else if (logger.isLoggable(_5572_LEVEL))
					logger.log(_5572_LEVEL, _5572, name);
			} catch (Throwable t) {
				if (logger.isLoggable(_5573_LEVEL))
					logger.log(_5573_LEVEL, _5573, name, t);
			}
		}
	}

	/**
	 * Logs the local id and GTID of each coordinator still registered, then tears down; the
	 * coordinators themselves stay registered.
	 */
	public static synchronized void shutdown() {
		if (logger.isLoggable(_5445_LEVEL))
			logger.log(_5445_LEVEL, _5445);
		if (logger.isLoggable(_5564_LEVEL)) {
			for (Coordinator coord : ThreadContexts.getLocalCoordinatorList()) {
				GTID gtid = coord.getGTID();
				if (gtid != null)
					logger.log(_5564_LEVEL, _5564, String.valueOf(gtid.getLTID()), gtid);
			}
		}
		stop();
		if (logger.isLoggable(_5450_LEVEL))
			logger.log(_5450_LEVEL, _5450);
	}

	/** Undoes whatever init has started; the coordinators and the TM identity are left as they are. */
	private static void stop() {
		// Cleared first so that createRootCoordinator rejects new transactions while the rest is
		// torn down.
		initialized = false;
		if (cleanupTask != null) {
			cleanupTask.cancel();
			cleanupTask = null;
		}
		// Clearing the queue and nulling the thread under the queue's lock makes a running retry
		// thread exit at its next identity check; the interrupt also wakes it from its sleep.
		synchronized (failedResources) {
			failedResources.clear();
			if (failedResourceThread != null) {
				failedResourceThread.interrupt();
				failedResourceThread = null;
			}
		}
		synchronized (completedChildXids) {
			completedChildXids.clear();
		}
		if (recoveryThread != null) {
			recoveryThread.interrupt();
			recoveryThread = null;
		}
		// A failure to unexport the links or to close the log is only logged, so the steps after
		// it still run.
		if (linkManager != null) {
			if (logger.isLoggable(_5446_LEVEL))
				logger.log(_5446_LEVEL, _5446);
			try {
				linkManager.unexport();
			} catch (Throwable t) {
				if (logger.isLoggable(_5449_LEVEL))
					logger.log(_5449_LEVEL, _5449, t);
			}
			linkManager = null;
		}
		if (logManager != null) {
			if (logger.isLoggable(_5447_LEVEL))
				logger.log(_5447_LEVEL, _5447);
			try {
				logManager.close();
			} catch (Throwable t) {
				if (logger.isLoggable(_5449_LEVEL))
					logger.log(_5449_LEVEL, _5449, t);
			}
			logManager = null;
		}
		// Profiling is switched off and context handling reverts to the client form, undoing what
		// init installed; tmInfo and bqbase keep their last values.
		ProfileManager.getInstance().removeAllListeners();
		ProfileManager.getInstance().setEnable(false);
		ContextSenderReceiver.setContextSenderReceiver(new ClientContextSenderReceiver());
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static TMInfo getTMInfo() {
		return tmInfo;
	}

	public static LogManager getLogManager() {
		return logManager;
	}

	public static TMLinkManager getLinkManager() {
		return linkManager;
	}

	public static TMLink getLink(TMInfo tm) throws ConnectorException {
		TMLinkManager manager = linkManager;
		if (manager == null)
			throw new ConnectorException();
		// Throws ConnectorException when the TM is not running.
		return manager.getLink(tm);
	}

	// ------------------------------------------------------------------ coordinators and threads

	/** Begins a transaction at this TM: creates, registers and associates its root coordinator. */
	public static RootCoordinator createRootCoordinator(Xid externalXid, long timeout) {
		if (!initialized)
			throw new IllegalStateException("The transaction manager is not initialized.");
		// A timeout of 0 or less means the default active timeout; TMXAResource passes 0 when no
		// timeout was set.
		if (timeout <= 0)
			timeout = JeusTMProperties.activeTO;
		if (logger.isLoggable(_5508_LEVEL))
			logger.log(_5508_LEVEL, _5508, String.valueOf(timeout));

		// Takes the next local id from the counter; setLocal marks the GTID as begun here, so
		// isOwn treats it as this TM's without comparing locations.
		GTID gtid = new GTID(tmInfo, ltidGenerator.incrementAndGet(), externalXid);
		gtid.setLocal();
		RootCoordinator root = new RootCoordinator(gtid, logManager, timeout, linkManager.getSubCoordinatorProxy());
		// Registered under its local id before the thread is associated, so getCoordinator on this
		// thread finds it at once.
		ThreadContexts.putRootCoordinator(gtid.getLTID(), root);
		JTAStatisticsProvider.incrementActiveCount();
		ThreadContexts.associateTransactionID(gtid);

		if (logger.isLoggable(_5512_LEVEL))
			logger.log(_5512_LEVEL, _5512);
		return root;
	}

	public static RootCoordinator getRootCoordinator(long ltid) {
		return ThreadContexts.getRootCoordinator(ltid);
	}

	public static SubCoordinator getSubCoordinator(GTID gtid) {
		return ThreadContexts.getSubCoordinator(gtid);
	}

	/** The coordinator of the transaction associated with the current thread, or null if there is none. */
	public static Coordinator getCoordinator() throws InvalidTransactionException {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		// A thread without a transaction, or with a GTID that has no TMInfo, has no coordinator.
		if (gtid == null || gtid.getTMInfo() == null)
			return null;

		// A transaction begun here is looked up as a root by local id; any other is looked up as a
		// sub-coordinator by GTID.
		Coordinator coord = isOwn(gtid) ? getRootCoordinator(gtid.getLTID()) : getSubCoordinator(gtid);
		// An associated GTID whose coordinator is gone or has been invalidated is reported as
		// InvalidTransactionException rather than as no transaction.
		if (coord == null || gtid.isInvalid()) {
			if (logger.isLoggable(_5531_LEVEL))
				logger.log(_5531_LEVEL, _5531, Thread.currentThread());
			throw new InvalidTransactionException("The transaction " + gtid + " is no longer valid.");
		}
		return coord;
	}

	/** Whether the transaction was begun by this run of this TM. */
	private static boolean isOwn(GTID gtid) {
		TMInfo info = tmInfo;
		// Location alone is not enough: a GTID from this host and port made in the run started at
		// 1000 does not match the current run started at 1001, so it is handled as a foreign
		// transaction.
		return gtid.isLocal() || (info != null && info.isGeneratedAtThisTM(gtid) && gtid.getTime() == info.getTime());
	}

	public static void associateThread(GTID gtid) {
		if (logger.isLoggable(_5532_LEVEL))
			logger.log(_5532_LEVEL, _5532, Thread.currentThread(), gtid);
		ThreadContexts.associateTransactionID(gtid);
	}

	public static void disconnectContext() {
		if (logger.isLoggable(_5533_LEVEL))
			logger.log(_5533_LEVEL, _5533, Thread.currentThread());
		ThreadContexts.dissociateTransactionID();
	}

	/** A client began a transaction (context -2/-3 with a timeout at offset 1): begin it here. */
	public static boolean unspecifiedContextPropagated(byte[] buf) {
		if (logger.isLoggable(_5506_LEVEL))
			logger.log(_5506_LEVEL, _5506);
		// If the thread already carries a valid transaction, nothing is begun and false is
		// returned.
		GTID current = ThreadContexts.getAssociatedTransactionID();
		if (current != null && !current.isInvalid()) {
			if (logger.isLoggable(_5507_LEVEL))
				logger.log(_5507_LEVEL, _5507);
			return false;
		}
		// The timeout is the 4-byte int at offset 1 of buf; 0 or less falls back to the default in
		// createRootCoordinator.
		createRootCoordinator(null, ByteUtil.convertToInt(buf, 1));
		return true;
	}

	/**
	 * A transaction context arrived: associates the current thread with its root (begun here) or with its
	 * sub-coordinator, which is created and registered on first arrival.
	 * 
	 * @return false if the transaction began here but is already gone
	 */
	public static boolean contextPropagated(PropagationContext ctx) {
		GTID gtid = ctx.getGTID();
		if (logger.isLoggable(_5513_LEVEL))
			logger.log(_5513_LEVEL, _5513, gtid, String.valueOf(ctx.getTimeout()));

		Coordinator coord;
		if (isOwn(gtid)) {
			if (logger.isLoggable(_5515_LEVEL))
				logger.log(_5515_LEVEL, _5515, gtid);
			// The root may already be gone here; that case is caught by the null check below.
			coord = getRootCoordinator(gtid.getLTID());
		} else {
			SubCoordinator sub;
			boolean created = false;
			// Only the look-up and registration are under the lock; registering with the root and
			// processing happen outside it, and only in the thread that made the sub-coordinator.
			synchronized (subLock) {
				sub = getSubCoordinator(gtid);
				if (sub == null) {
					if (logger.isLoggable(_5516_LEVEL))
						logger.log(_5516_LEVEL, _5516, gtid);
					sub = new SubCoordinator(new RootCoordinatorDelegate(gtid.getTMInfo(), gtid.getLTID(), linkManager), gtid,
							ctx.getTimeout(), ctx.needToRootRegister());
					ThreadContexts.putSubCoordinator(gtid, sub);
					created = true;
				}
			}
			if (created) {
				JTAStatisticsProvider.incrementActiveCount();
				if (JeusTMProperties.forcedRegister) {
					if (logger.isLoggable(_5517_LEVEL))
						logger.log(_5517_LEVEL, _5517);
					sub.registerOwnToRootCoordinator();
				}
				// When the context says the branch needs no root registration, the new
				// sub-coordinator is treated as already registered.
				if (!ctx.needToRootRegister()) {
					if (logger.isLoggable(_5574_LEVEL))
						logger.log(_5574_LEVEL, _5574, sub);
					sub.processAlreadyRegistered();
				}
			} else if (logger.isLoggable(_5518_LEVEL)) {
				logger.log(_5518_LEVEL, _5518, gtid);
			}
			coord = sub;
		}

		// A missing or invalidated coordinator leaves the thread unassociated and returns false.
		if (coord == null || coord.getGTID().isInvalid()) {
			if (logger.isLoggable(_5563_LEVEL))
				logger.log(_5563_LEVEL, _5563, gtid, Thread.currentThread());
			return false;
		}
		ThreadContexts.associateTransactionID(coord.getGTID());
		if (logger.isLoggable(_5555_LEVEL))
			logger.log(_5555_LEVEL, _5555, gtid, Thread.currentThread());
		return true;
	}

	// ------------------------------------------------------------------ branch qualifiers

	/** The branch qualifier base of a TM: its TMInfo bytes, which end with the 4-byte start time. */
	public static byte[] makeBQBase(TMInfo tm) {
		// For an IPv4 identity this is 1 + 4 + 2 + 4 + 4 = 15 bytes, in TMInfo's byte layout.
		return tm.toBytes();
	}

	/** A branch qualifier of this TM: the sequence byte followed by {@link #bqbase}. */
	public static byte[] makeBQ(GTID gtid, byte seq) {
		byte[] base = bqbase;
		// One byte longer than the base, so an IPv4 TM gives 16 bytes; before init has set bqbase
		// the qualifier is the sequence byte alone.
		byte[] bq = new byte[base == null ? 1 : base.length + 1];
		bq[0] = seq;
		if (base != null)
			System.arraycopy(base, 0, bq, 1, base.length);
		return bq;
	}

	// ------------------------------------------------------------------ log manager

	private static LogManager log() throws TMException {
		// The delegations below go through here, so they throw TMNotAvailableException once the TM
		// is stopped instead of failing on a null log manager.
		LogManager lm = logManager;
		if (lm == null)
			throw new TMNotAvailableException("The transaction manager is not initialized.");
		return lm;
	}

	public static void registerXAResourceReference(XAResourceFactory factory, String exportName) {
		LogManager lm = logManager;
		// Nothing is recorded without a log or with a NullLogManager; a logging failure is only
		// logged, so the caller carries on.
		if (lm == null || lm instanceof NullLogManager) {
			if (logger.isLoggable(_5538_LEVEL))
				logger.log(_5538_LEVEL, _5538);
			return;
		}
		if (logger.isLoggable(_5537_LEVEL))
			logger.log(_5537_LEVEL, _5537, factory, exportName);
		try {
			lm.logXAResourceReference(exportName, factory);
		} catch (TMException e) {
			if (logger.isLoggable(_5817_LEVEL))
				logger.log(_5817_LEVEL, _5817, factory, e);
		}
	}

	public static void removeXAResourceInfo(ReferenceInfo info) {
		LogManager lm = logManager;
		if (lm != null)
			lm.removeRecoveredReferenceInfo(info);
	}

	public static void addIncompleteSubTx(SubCoordinator coord) {
		LogManager lm = logManager;
		if (lm != null)
			lm.addIncompletedSubTX(coord);
	}

	public static void removeIncompleteSubTx(SubCoordinator coord) {
		LogManager lm = logManager;
		if (lm != null)
			lm.removeIncompleteSubTx(coord);
	}

	public static boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit) throws TMException {
		return log().completeRecoveredSubCoordinator(gtid, commit);
	}

	public static Xid[] getSubXids(TMInfo rootTm) throws TMException {
		return log().getSubXids(rootTm);
	}

	public static void setGlobalDecisionForSubXids(Xid xid, boolean commit) throws TMException {
		log().setGlobalDecisionForSubXids(xid, commit);
	}

	public static void forgetIncompleteTxForSubXids(Xid xid) throws TMException {
		log().forgetIncompleteTxForSubXids(xid);
	}

	public static void waitForRecovery() {
		LogManager lm = logManager;
		if (lm != null)
			lm.waitForRecovery();
	}

	public static TxRecoveryDelegator getTxRecoveryDelegator() {
		LogManager lm = logManager;
		return (lm instanceof HowlLogManager) ? ((HowlLogManager) lm).getTxRecoveryDelegator() : null;
	}

	/**
	 * Resynchronizes the given data sources with the log.
	 * 
	 * @return false if the TM is not initialized or a recovery is already running
	 */
	public static boolean doRecovery(Map<ReferenceInfo, ReferenceInfo> dsList) {
		LogManager lm = logManager;
		// Returns false while the TM is stopped or a recovery is already running; a true result
		// means the resync has run, not that every resource recovered.
		if (!initialized || lm == null) {
			if (logger.isLoggable(_5127_LEVEL))
				logger.log(_5127_LEVEL, _5127);
			return false;
		}
		if (lm.inRecovery())
			return false;
		lm.resyncXAResources(dsList);
		return true;
	}

	// ------------------------------------------------------------------ in-doubt completion

	/** Finishes the incomplete transaction of gtid if none of its branches is in doubt any more. */
	public static void completeTxFromJeusGtid(GTID gtid) {
		completeIndoubtTx(gtid, null);
	}

	private static void completeIndoubtTx(GTID gtid, Xid completedChild) {
		LogManager lm = logManager;
		// A stopped TM or a null GTID makes this a no-op.
		if (lm == null || gtid == null)
			return;
		if (logger.isLoggable(_5826_LEVEL))
			logger.log(_5826_LEVEL, _5826, gtid, completedChild == null ? null : XidToString.getXidString(completedChild));

		// One lock covers the log look-up, the pending-branch map and the completion, so a branch
		// finishing just as its root logs the failure is counted either as pending or as removed,
		// never lost.
		synchronized (completedChildXids) {
			IncompletedTx tx = lm.getIncompletedTx(gtid);
			if (tx == null) {
				// the root has not logged the failure yet; remember the branch for when it does
				if (completedChild != null && getRootCoordinator(gtid.getLTID()) != null) {
					List<Xid> done = completedChildXids.get(gtid);
					if (done == null)
						completedChildXids.put(gtid, done = new ArrayList<Xid>());
					done.add(completedChild);
				}
				return;
			}
			tx.removeRuntimeChildXid(completedChild);
			// Branches that finished before the log entry existed are removed now as well,
			// draining their pending list.
			List<Xid> done = completedChildXids.remove(gtid);
			if (done != null) {
				for (Xid xid : done)
					tx.removeRuntimeChildXid(xid);
			}
			// The transaction stays in the log while any branch is still listed or any
			// sub-coordinator failed; only when both are clear is it marked done and dropped.
			if (!tx.isChildsEmpty() || tx.hasFailedSubCoordinators())
				return;
			try {
				lm.logXaDone((XACommittingTx) tx.getHandback());
				lm.removeIncompletedTx(tx);
				if (logger.isLoggable(_5827_LEVEL))
					logger.log(_5827_LEVEL, _5827, gtid);
			} catch (Throwable t) {
				if (logger.isLoggable(_5825_LEVEL))
					logger.log(_5825_LEVEL, _5825, gtid, t);
			}
		}
	}

	/**
	 * Queues a local resource whose prepare(0), commit(1), rollback(2) or one-phase commit(3) failed with
	 * a retryable error; one daemon thread retries the queued resources.
	 */
	public static void addFailedLocalResource(LocalResource rsc, byte stage) {
		synchronized (failedResources) {
			// A resource already queued keeps one entry, with its latest stage; the LinkedHashMap
			// retries resources in the order they were first queued.
			failedResources.put(rsc, Byte.valueOf(stage));
			if (logger.isLoggable(_5818_LEVEL))
				logger.log(_5818_LEVEL, _5818, rsc);
			// Only one retry thread exists at a time; it is created on demand and clears this
			// field itself when the queue runs dry.
			if (failedResourceThread == null) {
				if (logger.isLoggable(_5819_LEVEL))
					logger.log(_5819_LEVEL, _5819);
				failedResourceThread = new Thread(TMServer::retryFailedResources, "FailedLocalResourceThread");
				failedResourceThread.setDaemon(true);
				failedResourceThread.start();
			}
		}
	}

	private static void retryFailedResources() {
		Thread self = Thread.currentThread();
		try {
			while (true) {
				// Sleeps first, so each resource waits at least one recovery interval before its
				// first retry.
				Thread.sleep(JeusTMProperties.RECOVERY_INTERVAL);
				Map<LocalResource, Byte> batch;
				synchronized (failedResources) {
					// A thread that stop has detached, or that a newer thread has replaced, exits
					// here.
					if (failedResourceThread != self)
						return;
					if (logger.isLoggable(_5820_LEVEL))
						logger.log(_5820_LEVEL, _5820, String.valueOf(failedResources.size()));
					// The queue is copied and emptied under the lock, so resources that fail again
					// during this round are queued afresh for the next one.
					batch = new LinkedHashMap<LocalResource, Byte>(failedResources);
					failedResources.clear();
				}
				for (Map.Entry<LocalResource, Byte> entry : batch.entrySet()) {
					if (self.isInterrupted())
						return;
					retry(entry.getKey(), entry.getValue().byteValue());
				}
				synchronized (completedChildXids) {
					// Drops pending branch lists of transactions whose root is gone, since
					// completeIndoubtTx only reads them while the root is live.
					completedChildXids.keySet().removeIf(g -> getRootCoordinator(g.getLTID()) == null);
				}
				synchronized (failedResources) {
					if (logger.isLoggable(_5824_LEVEL))
						logger.log(_5824_LEVEL, _5824, String.valueOf(failedResources.size()));
					// Checked under the same lock that addFailedLocalResource holds, so a resource
					// queued just now either keeps this thread looping or finds the field null and
					// starts a new thread.
					if (failedResources.isEmpty() || failedResourceThread != self) {
						if (failedResourceThread == self)
							failedResourceThread = null;
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped by shutdown
		}
	}

	private static void retry(LocalResource rsc, byte stage) {
		// After more than RECOVERY_RETRIAL failures the resource is not tried again and only the
		// give-up message is logged.
		if (rsc.getFailCount() <= JeusTMProperties.RECOVERY_RETRIAL) {
			if (logger.isLoggable(_5822_LEVEL))
				logger.log(_5822_LEVEL, _5822, stage == 1 ? "commit" : stage == 3 ? "one-phase commit" : "rollback", rsc);
			boolean done;
			// Success means commit returned 3 for stage 1, one-phase commit returned anything but
			// 4 for stage 3, and rollback returned 0 for every other stage, so a failed prepare is
			// retried as a rollback.
			if (stage == 1)
				done = rsc.commit() == 3;
			else if (stage == 3)
				done = rsc.onePhaseCommit() != 4; // committed (0) or rolled back (1) by the resource
			else
				done = rsc.rollback((byte) 0) == 0;

			if (done) {
				// only a failed commit leaves an incomplete transaction to finish
				if (stage == 1)
					completeIndoubtTx(ownGtidOf(rsc.getXid()), rsc.getXid());
				return;
			}
			synchronized (failedResources) {
				// If the failed call put the resource back in the queue, it is retried next round
				// and no give-up message is logged; otherwise the code falls through and logs it.
				if (failedResources.containsKey(rsc))
					return; // failed again with a retryable error: queued for the next round
			}
		}
		if (logger.isLoggable(_5823_LEVEL))
			logger.log(_5823_LEVEL, _5823, rsc);
	}

	/** The GTID in a branch Xid, if this run of this TM created it (not for imported transactions). */
	private static GTID ownGtidOf(Xid xid) {
		try {
			// The GTID is parsed from the branch's global transaction id; a malformed id throws a
			// RuntimeException, which is treated as not our own.
			GTID gtid = new GTID(xid.getGlobalTransactionId());
			return isOwn(gtid) ? gtid : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ recovery thread

	/** Replays a log manager's in-doubt transactions against the resources ({@link LogManager#doRecover()}). */
	public static class RecoveryThread extends Thread {
		private final LogManager lm;

		public RecoveryThread(LogManager lm, String name) {
			super(name);
			this.lm = lm;
			// Daemon, so a recovery still in progress does not keep the JVM alive; stop only
			// interrupts it.
			setDaemon(true);
		}

		@Override
		public void run() {
			if (logger.isLoggable(_5409_LEVEL))
				logger.log(_5409_LEVEL, _5409);
			try {
				// Any failure, including an Error, ends the thread after being logged.
				lm.doRecover();
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_TM2._4904_LEVEL))
					logger.log(JeusMessage_TM2._4904_LEVEL, JeusMessage_TM2._4904, t);
			}
		}
	}
}
