/*
 * Transaction manager of a client JVM (all static). A client transaction is a RemoteGTID bound to
 * the thread: it stays unspecified until a server replies with its context (specifyGTID), and
 * commit/rollback ask the server TM holding the root to complete it (frame 15) and wait on the
 * RemoteGTID's collector for the answer (frame 16, delivered by Worker to remoteCommitResponse).
 * The TMLinkManager started by init is what receives that answer.
 */
package jeus.transaction.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.PropagationContext;
import jeus.transaction.SystemRollbackException;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.comm.TMLinkManager;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.properties.JeusTMProperties;

public final class TMClient {
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * First port tried for the client's own TM listener when jeus.tm.port is not given; the link
	 * manager scans upwards from here.
	 */
	private static final int START_PORT = 30000;

	/**
	 * How long commit/rollback wait for the server's answer: the server prepares and then
	 * commits.
	 */
	private static final long RESPONSE_TIMEOUT = JeusTMProperties.prepareTO + JeusTMProperties.commitTO;

	/**
	 * Read without a lock in create and checked again inside the synchronized init, so two threads
	 * that race into create start only one link manager. It is set only after the link manager is
	 * up, so a failed init leaves it false and the next create tries again.
	 */
	static volatile boolean initialized;

	/**
	 * Assigned before initialized becomes true, and both fields are volatile, so a thread that
	 * sees initialized as true also sees this manager.
	 */
	static volatile TMLinkManager linkManager;

	/**
	 * RemoteGTIDs waiting for frame 16, keyed by themselves: GTID.equals/hashCode are final, so
	 * the plain GTID that Worker builds finds the specified RemoteGTID.
	 */
	static final ConcurrentHashMap<GTID, RemoteGTID> pending = new ConcurrentHashMap<GTID, RemoteGTID>();

	private TMClient() {
	}

	/**
	 * Entry point for a client container; create initialises on first use otherwise.
	 */
	public static void init() throws SystemException {
		// Both entry points run the same start-up; the flag only chooses which of two log messages
		// is written, and create passes false when it starts the TM lazily.
		init(true);
	}

	private static synchronized void init(boolean byContainer) throws SystemException {
		// A repeated call only logs and returns; the running link manager is not restarted or
		// replaced.
		if (initialized) {
			if (logger.isLoggable(JeusMessage_TM0._1301_LEVEL))
				logger.logp(JeusMessage_TM0._1301_LEVEL, "TMClient", "init", JeusMessage_TM0._1301);
			return;
		}

		if (logger.isLoggable(JeusMessage_TM0._1302_LEVEL))
			logger.logp(JeusMessage_TM0._1302_LEVEL, "TMClient", "init", JeusMessage_TM0._1302);

		if (byContainer) {
			if (logger.isLoggable(JeusMessage_TM0._1311_LEVEL))
				logger.logp(JeusMessage_TM0._1311_LEVEL, "TMClient", "init", JeusMessage_TM0._1311);
		} else if (logger.isLoggable(JeusMessage_TM0._1312_LEVEL)) {
			logger.logp(JeusMessage_TM0._1312_LEVEL, "TMClient", "init", JeusMessage_TM0._1312);
		}

		if (logger.isLoggable(JeusMessage_TM0._1307_LEVEL))
			logger.logp(JeusMessage_TM0._1307_LEVEL, "TMClient", "init", JeusMessage_TM0._1307);
		if (logger.isLoggable(JeusMessage_TM0._1317_LEVEL))
			logger.logp(JeusMessage_TM0._1317_LEVEL, "TMClient", "init", JeusMessage_TM0._1317, String.valueOf(JeusTMProperties.tmMin));
		if (logger.isLoggable(JeusMessage_TM0._1319_LEVEL))
			logger.logp(JeusMessage_TM0._1319_LEVEL, "TMClient", "init", JeusMessage_TM0._1319, String.valueOf(JeusTMProperties.tmMax));

		try {
			if (logger.isLoggable(JeusMessage_TM0._1308_LEVEL))
				logger.logp(JeusMessage_TM0._1308_LEVEL, "TMClient", "init", JeusMessage_TM0._1308);

			// If the local host name cannot be resolved, the loopback address is used instead, so
			// start-up does not fail on that alone.
			InetAddress host;
			try {
				host = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				host = InetAddress.getLoopbackAddress();
			}

			if (logger.isLoggable(JeusMessage_TM0._1309_LEVEL))
				logger.logp(JeusMessage_TM0._1309_LEVEL, "TMClient", "init", JeusMessage_TM0._1309, host.getHostName());
			if (logger.isLoggable(JeusMessage_TM0._1310_LEVEL))
				logger.logp(JeusMessage_TM0._1310_LEVEL, "TMClient", "init", JeusMessage_TM0._1310, host.getHostAddress());

			TMLinkManager manager = new TMLinkManager();
			// The listener gets the host's address bytes, the configured port and START_PORT as
			// the first port to try; the current time is passed as whole seconds cut to an int.
			manager.init(host.getAddress(), JeusTMProperties.CLIENT_SPECIFIED_PORT, START_PORT, (int) (System.currentTimeMillis() / 1000), -1, null);
			linkManager = manager;
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_TM0._1303_LEVEL))
				logger.logp(JeusMessage_TM0._1303_LEVEL, "TMClient", "init", JeusMessage_TM0._1303, e);

			SystemException se = new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1303));
			se.initCause(e);
			throw se;
		}

		initialized = true;

		if (logger.isLoggable(JeusMessage_TM0._1304_LEVEL))
			logger.logp(JeusMessage_TM0._1304_LEVEL, "TMClient", "init", JeusMessage_TM0._1304);
	}

	public static RemoteGTID getRemoteGTID() {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();

		if (logger.isLoggable(JeusMessage_TM0._1326_LEVEL))
			logger.logp(JeusMessage_TM0._1326_LEVEL, "TMClient", "getRemoteGTID", JeusMessage_TM0._1326, gtid);

		// Null covers both a thread with no transaction and a thread holding a GTID that is not a
		// RemoteGTID, so callers treat both as having no client transaction.
		return (gtid instanceof RemoteGTID) ? (RemoteGTID) gtid : null;
	}

	public static void create(Xid xid, long timeout) throws NotSupportedException, SystemException {
		// A zero or negative timeout selects the activeTO default, so create(xid, 0) waits
		// activeTO.
		if (timeout <= 0)
			timeout = JeusTMProperties.activeTO;

		if (logger.isLoggable(JeusMessage_TM0._1324_LEVEL))
			logger.logp(JeusMessage_TM0._1324_LEVEL, "TMClient", "create", JeusMessage_TM0._1324, String.valueOf(timeout));

		GTID current = ThreadContexts.getAssociatedTransactionID();
		// An invalid GTID left on the thread, such as one that complete has invalidated, does not
		// block a new transaction; only a live one counts as nesting.
		if (current != null && !current.isInvalid()) {
			if (logger.isLoggable(JeusMessage_TM0._1325_LEVEL))
				logger.logp(JeusMessage_TM0._1325_LEVEL, "TMClient", "create", JeusMessage_TM0._1325, current);

			throw new NotSupportedException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1325, current));
		}

		// The lazy start comes after the nesting check, so a rejected create never starts the link
		// manager.
		if (!initialized)
			init(false);

		RemoteGTID rgtid = new RemoteGTID(xid, timeout);
		ThreadContexts.associateTransactionID(rgtid);

		if (logger.isLoggable(JeusMessage_TM0._1327_LEVEL))
			logger.logp(JeusMessage_TM0._1327_LEVEL, "TMClient", "create", JeusMessage_TM0._1327, rgtid);
	}

	/**
	 * A server's reply context; null or type bytes (-1 null tx, -2/-3 unspecified) carry no GTID.
	 */
	public static void specifyGTID(byte[] ctx) {
		if (logger.isLoggable(JeusMessage_TM0._1328_LEVEL))
			logger.logp(JeusMessage_TM0._1328_LEVEL, "TMClient", "specifyGTID", JeusMessage_TM0._1328, Utility.getDump(ctx));

		// The empty-array test comes before the ctx[0] reads, so an empty reply returns early
		// instead of throwing ArrayIndexOutOfBoundsException.
		if (ctx == null || ctx.length == 0 || ctx[0] == PropagationContext.TYPE_NULL_CTX
				|| ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX || ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID)
			return;

		RemoteGTID rgtid = getRemoteGTID();
		// Only an unspecified, still valid RemoteGTID takes the server's context; once it reports
		// itself specified, later reply contexts leave it as it is.
		if (rgtid != null && !rgtid.isInvalid() && rgtid.isUnspecified())
			rgtid.specifyGTID(ctx);
	}

	public static void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
		if (logger.isLoggable(JeusMessage_TM0._1329_LEVEL))
			logger.logp(JeusMessage_TM0._1329_LEVEL, "TMClient", "commit", JeusMessage_TM0._1329);

		RemoteGTID rgtid = getRemoteGTID();
		// A thread with no client transaction, or one already completed and invalidated, gets the
		// unchecked IllegalStateException rather than one of the declared exceptions.
		if (rgtid == null || rgtid.isInvalid()) {
			if (logger.isLoggable(JeusMessage_TM0._1330_LEVEL))
				logger.logp(JeusMessage_TM0._1330_LEVEL, "TMClient", "commit", JeusMessage_TM0._1330, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1330, Thread.currentThread()));
		}

		if (logger.isLoggable(JeusMessage_TM0._1331_LEVEL))
			logger.logp(JeusMessage_TM0._1331_LEVEL, "TMClient", "commit", JeusMessage_TM0._1331, new Object[] { Thread.currentThread(), rgtid });

		if (rgtid.isRollbackOnly()) {
			if (logger.isLoggable(JeusMessage_TM0._1333_LEVEL))
				logger.logp(JeusMessage_TM0._1333_LEVEL, "TMClient", "commit", JeusMessage_TM0._1333);
			if (logger.isLoggable(JeusMessage_TM0._1334_LEVEL))
				logger.logp(JeusMessage_TM0._1334_LEVEL, "TMClient", "commit", JeusMessage_TM0._1334);

			try {
				// The rollback's outcome and any failure are only logged, and RollbackException
				// follows either way, so the caller always learns that the commit did not happen.
				complete(rgtid, false);
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_TM0._1346_LEVEL))
					logger.logp(JeusMessage_TM0._1346_LEVEL, "TMClient", "commit", JeusMessage_TM0._1346, rgtid, e);
			}
			throw new RollbackException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1333));
		}

		byte result;
		try {
			// Any failure while reaching the root's TM or waiting for its answer is wrapped in
			// SystemException with the cause kept. complete has already invalidated the RemoteGTID
			// by then.
			result = complete(rgtid, true);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_TM0._1336_LEVEL))
				logger.logp(JeusMessage_TM0._1336_LEVEL, "TMClient", "commit", JeusMessage_TM0._1336, rgtid, e);

			SystemException se = new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1336, rgtid));
			se.initCause(e);
			throw se;
		}

		if (logger.isLoggable(JeusMessage_TM0._1337_LEVEL))
			logger.logp(JeusMessage_TM0._1337_LEVEL, "TMClient", "commit", JeusMessage_TM0._1337, TxStatus.getState(result));

		// The answer becomes the outcome: 0 returns normally, 1 throws RollbackException, 10
		// SystemRollbackException, 4 HeuristicMixedException, and any other code a SystemException
		// naming its state.
		switch (result) {
		case 0:
			return;
		case 1:
			throw new RollbackException();
		case 10:
			throw new SystemRollbackException();
		case 4:
			throw new HeuristicMixedException();
		default:
			throw new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1337, TxStatus.getState(result)));
		}
	}

	/**
	 * Rolls back rgtid, or the thread's RemoteGTID when rgtid is null.
	 */
	public static void rollback(RemoteGTID rgtid) throws SystemException {
		// An explicit rgtid is used as given, so it does not have to be the one associated with
		// the calling thread.
		if (rgtid == null) {
			rgtid = getRemoteGTID();

			if (logger.isLoggable(JeusMessage_TM0._1340_LEVEL))
				logger.logp(JeusMessage_TM0._1340_LEVEL, "TMClient", "rollback", JeusMessage_TM0._1340, rgtid);
		} else if (logger.isLoggable(JeusMessage_TM0._1344_LEVEL)) {
			logger.logp(JeusMessage_TM0._1344_LEVEL, "TMClient", "rollback", JeusMessage_TM0._1344, rgtid);
		}

		if (rgtid == null || rgtid.isInvalid()) {
			if (logger.isLoggable(JeusMessage_TM0._1341_LEVEL))
				logger.logp(JeusMessage_TM0._1341_LEVEL, "TMClient", "rollback", JeusMessage_TM0._1341, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1341, Thread.currentThread()));
		}

		if (logger.isLoggable(JeusMessage_TM0._1342_LEVEL))
			logger.logp(JeusMessage_TM0._1342_LEVEL, "TMClient", "rollback", JeusMessage_TM0._1342, new Object[] { Thread.currentThread(), rgtid });

		byte result;
		try {
			// For a transaction the server never saw, complete answers 1 without contacting
			// anyone, so the check below accepts it.
			result = complete(rgtid, false);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_TM0._1346_LEVEL))
				logger.logp(JeusMessage_TM0._1346_LEVEL, "TMClient", "rollback", JeusMessage_TM0._1346, rgtid, e);

			SystemException se = new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1346, rgtid));
			se.initCause(e);
			throw se;
		}

		// the server answers Terminator.rollback's code: 1 rolled back, 4 failed
		if (result != 1 && result != 10) {
			if (logger.isLoggable(JeusMessage_TM0._1346_LEVEL))
				logger.logp(JeusMessage_TM0._1346_LEVEL, "TMClient", "rollback", JeusMessage_TM0._1346, rgtid);

			// Both accepted codes, 1 and 10, return silently; every other code, 4 included, ends
			// in this SystemException.
			throw new SystemException(ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1346, rgtid));
		}
	}

	/**
	 * Asks the TM holding the root to commit or roll back and returns its answer. A transaction
	 * the server never saw is only ended. The RemoteGTID is invalidated in any case.
	 */
	private static byte complete(RemoteGTID rgtid, boolean commit) throws Exception {
		// The outer finally invalidates the RemoteGTID even when sending or waiting throws, so a
		// later commit or rollback on it fails the isInvalid check instead of asking the server a
		// second time.
		try {
			if (rgtid.isUnspecified()) {
				int code = commit ? JeusMessage_TM0._1335 : JeusMessage_TM0._1345;
				Level level = commit ? JeusMessage_TM0._1335_LEVEL : JeusMessage_TM0._1345_LEVEL;
				if (logger.isLoggable(level))
					logger.logp(level, "TMClient", commit ? "commit" : "rollback", code, rgtid);

				// With no server context there is nothing to complete remotely, so the code the
				// callers treat as success comes back directly: 0 for commit and 1 for rollback.
				return commit ? (byte) 0 : (byte) 1;
			}

			// Registered before the frame is sent, so even an answer that arrives at once finds
			// its collector. Registering afterwards could let remoteCommitResponse drop that
			// answer and leave waiting to run into its timeout.
			pending.put(rgtid, rgtid);
			try {
				linkManager.getLink(rgtid.getTMInfo()).remoteCommit(rgtid.getLTID(), commit);
				// Blocks for up to prepareTO plus commitTO; the byte returned is the state that
				// remoteCommitResponse passed to received.
				return rgtid.collector.waiting(RESPONSE_TIMEOUT);
			} finally {
				// Removed even on failure, so an answer that arrives late finds no entry and is
				// only logged.
				pending.remove(rgtid);
			}
		} finally {
			rgtid.invalidate();
		}
	}

	public static void remoteCommitResponse(GTID gtid, byte state) {
		if (logger.isLoggable(JeusMessage_TM0._1338_LEVEL))
			logger.logp(JeusMessage_TM0._1338_LEVEL, "TMClient", "remoteCommitResponse", JeusMessage_TM0._1338, new Object[] { TxStatus.getState(state), gtid });

		// The worker passes a plain GTID; the lookup still finds the RemoteGTID because the key
		// matches by GTID equality.
		RemoteGTID rgtid = pending.get(gtid);
		if (rgtid == null) {
			if (logger.isLoggable(JeusMessage_TM0._1339_LEVEL))
				logger.logp(JeusMessage_TM0._1339_LEVEL, "TMClient", "remoteCommitResponse", JeusMessage_TM0._1339);
			return;
		}

		// Hands the state to the collector that the committing thread is blocked on in complete.
		rgtid.collector.received(state);
	}
}
