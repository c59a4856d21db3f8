package jeus.transaction;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jeus.transaction.root.RootCoordinator;
import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

/**
 * Per-thread transaction association and next-begin timeout, and the registry of the coordinators of this TM:
 * root coordinators by local transaction id, sub-coordinators by GTID.
 */
public final class ThreadContexts {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private static final ThreadLocal<GTID> associatedGTID = new ThreadLocal<GTID>();
	private static final ThreadLocal<Long> nextTimeout = new ThreadLocal<Long>();

	private static final ConcurrentHashMap<Long, RootCoordinator> rootCoordinators = new ConcurrentHashMap<Long, RootCoordinator>();
	private static final ConcurrentHashMap<GTID, SubCoordinator> subCoordinators = new ConcurrentHashMap<GTID, SubCoordinator>();

	private ThreadContexts() {
	}

	// ==============================
	// thread association
	// ==============================
	public static void associateTransactionID(GTID gtid) {
		associatedGTID.set(gtid);
	}

	public static void dissociateTransactionID() {
		associatedGTID.remove();
	}

	public static GTID getAssociatedTransactionID() {
		return associatedGTID.get();
	}

	/** Timeout in milliseconds for the next transaction begun by this thread; 0 means the default. */
	public static long getNextTimeout() {
		Long timeout = nextTimeout.get();
		return timeout == null ? 0L : timeout.longValue();
	}

	public static void setNextTimeout(long timeout) {
		nextTimeout.set(Long.valueOf(timeout));
	}

	// ==============================
	// coordinator registry
	// ==============================
	public static void putRootCoordinator(long ltid, RootCoordinator coordinator) {
		rootCoordinators.put(Long.valueOf(ltid), coordinator);
	}

	public static void putSubCoordinator(GTID gtid, SubCoordinator coordinator) {
		subCoordinators.put(gtid, coordinator);
	}

	public static RootCoordinator getRootCoordinator(long ltid) {
		if (logger.isLoggable(JeusMessage_TM3._5526_LEVEL))
			logger.logp(JeusMessage_TM3._5526_LEVEL, "ThreadContexts", "getRootCoordinator", JeusMessage_TM3._5526, String.valueOf(ltid));

		return rootCoordinators.get(Long.valueOf(ltid));
	}

	public static SubCoordinator getSubCoordinator(GTID gtid) {
		if (logger.isLoggable(JeusMessage_TM3._5525_LEVEL))
			logger.logp(JeusMessage_TM3._5525_LEVEL, "ThreadContexts", "getSubCoordinator", JeusMessage_TM3._5525, gtid);

		return gtid == null ? null : subCoordinators.get(gtid);
	}

	/**
	 * The root coordinator when gtid was begun here (a root is registered under its ltid with an equal GTID),
	 * otherwise the sub-coordinator registered under gtid; null if there is none.
	 */
	public static Coordinator getCoordinator(GTID gtid) {
		if (gtid == null || gtid.getTMInfo() == null)
			return null;

		RootCoordinator root = getRootCoordinator(gtid.getLTID());
		if (root != null && gtid.equals(root.getGTID()))
			return root;

		return getSubCoordinator(gtid);
	}

	public static void removeCoordinator(long ltid) {
		if (logger.isLoggable(JeusMessage_TM3._5524_LEVEL))
			logger.logp(JeusMessage_TM3._5524_LEVEL, "ThreadContexts", "removeCoordinator", JeusMessage_TM3._5524, String.valueOf(ltid));

		rootCoordinators.remove(Long.valueOf(ltid));
	}

	public static void removeCoordinator(GTID gtid) {
		if (logger.isLoggable(JeusMessage_TM3._5523_LEVEL))
			logger.logp(JeusMessage_TM3._5523_LEVEL, "ThreadContexts", "removeCoordinator", JeusMessage_TM3._5523, gtid);

		if (gtid != null)
			subCoordinators.remove(gtid);
	}

	/** A snapshot of the root coordinators (callers may destroy them while iterating). */
	public static Vector<Coordinator> getLocalCoordinatorList() {
		if (logger.isLoggable(JeusMessage_TM3._5520_LEVEL))
			logger.logp(JeusMessage_TM3._5520_LEVEL, "ThreadContexts", "getLocalCoordinatorList", JeusMessage_TM3._5520);

		return new Vector<Coordinator>(rootCoordinators.values());
	}

	/** A snapshot of the sub-coordinators. */
	public static Vector<Coordinator> getSubCoordinatorList() {
		return new Vector<Coordinator>(subCoordinators.values());
	}

	public static boolean hasActiveCoordinator() {
		return !rootCoordinators.isEmpty() || !subCoordinators.isEmpty();
	}
}
