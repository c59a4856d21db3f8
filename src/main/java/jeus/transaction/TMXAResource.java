/*
 * Entry point for transactions imported from an external transaction manager (XA-style, or OTS
 * through ots.impl.ResourceImpl). start begins a root coordinator that carries the external Xid;
 * prepare/commit/rollback complete that root through Terminator's XA-shaped methods. When no live
 * root matches (in doubt after a restart), commit/rollback/forget/recover work on the log.
 */
package jeus.transaction;

import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.logging.LogManager;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

public class TMXAResource implements XAResource {
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * The one instance that getTMXAResource returns; isSameRM compares against it by identity, and
	 * the timeout set on it applies to every start.
	 */
	private static final TMXAResource tmXAResource = new TMXAResource();

	/**
	 * Timeout in seconds of the transactions begun by start; 0 means the TM default.
	 */
	private volatile int timeout;

	public static TMXAResource getTMXAResource() {
		return tmXAResource;
	}

	public void start(Xid xid, int flags) throws XAException {
		if (logger.isLoggable(JeusMessage_TM2._4326_LEVEL))
			logger.logp(JeusMessage_TM2._4326_LEVEL, "TMXAResource", "start", JeusMessage_TM2._4326, new Object[] { XidToString.getXidString(xid), String.valueOf(flags) });

		// Refused with XAER_RMFAIL while the TM is stopped.
		if (!TMServer.isInitialized())
			throw new XAException(XAException.XAER_RMFAIL);

		GTID current = ThreadContexts.getAssociatedTransactionID();
		// A thread may carry only one transaction, so start on a thread with a valid association
		// fails with XAER_PROTO.
		if (current != null && !current.isInvalid()) {
			if (logger.isLoggable(JeusMessage_TM2._4206_LEVEL))
				logger.logp(JeusMessage_TM2._4206_LEVEL, "TMXAResource", "start", JeusMessage_TM2._4206);

			throw new XAException(XAException.XAER_PROTO);
		}

		RootCoordinator root = findRoot(xid);
		// Join or resume only reattaches the thread to the live root of xid; without such a root
		// the result is XAER_NOTA.
		if (flags == TMJOIN || flags == TMRESUME) {
			if (root == null) {
				if (logger.isLoggable(JeusMessage_TM2._4323_LEVEL))
					logger.logp(JeusMessage_TM2._4323_LEVEL, "TMXAResource", "start", JeusMessage_TM2._4323, XidToString.getXidString(xid));

				throw new XAException(XAException.XAER_NOTA);
			}

			if (logger.isLoggable(JeusMessage_TM2._4205_LEVEL))
				logger.logp(JeusMessage_TM2._4205_LEVEL, "TMXAResource", "start", JeusMessage_TM2._4205, XidToString.getXidString(xid));

			TMServer.associateThread(root.getGTID());

		} else if (flags == TMNOFLAGS) {
			// A fresh start with an xid whose root is still live is a duplicate.
			if (root != null)
				throw new XAException(XAException.XAER_DUPID);

			// Seconds to milliseconds: a timeout of 30 gives 30000; 0 gives 0, which
			// createRootCoordinator replaces with the TM's default active timeout.
			long timeoutMillis = timeout * 1000L;
			if (logger.isLoggable(JeusMessage_TM2._4203_LEVEL))
				logger.logp(JeusMessage_TM2._4203_LEVEL, "TMXAResource", "start", JeusMessage_TM2._4203, new Object[] { XidToString.getXidString(xid), String.valueOf(timeoutMillis) });
			if (logger.isLoggable(JeusMessage_TM2._4204_LEVEL))
				logger.logp(JeusMessage_TM2._4204_LEVEL, "TMXAResource", "start", JeusMessage_TM2._4204);

			try {
				TMServer.createRootCoordinator(xid, timeoutMillis);
			} catch (Exception e) {
				throw xaException(XAException.XAER_RMERR, e);
			}

		} else {
			throw new XAException(XAException.XAER_INVAL);
		}
	}

	public void end(Xid xid, int flags) throws XAException {
		if (logger.isLoggable(JeusMessage_TM2._4321_LEVEL))
			logger.logp(JeusMessage_TM2._4321_LEVEL, "TMXAResource", "end", JeusMessage_TM2._4321, new Object[] { XidToString.getXidString(xid), String.valueOf(flags) });

		// Unlike start, end fails with XAER_NOTA for an unknown or invalidated root.
		RootCoordinator root = getRoot(xid);

		if ((flags & TMFAIL) != 0) {
			try {
				// TMFAIL marks the transaction rollback-only; if it is already completing, that
				// state wins and the flag is ignored.
				root.setRollbackOnly();
			} catch (IllegalStateException ignore) {
				// already completing
			}
		}

		// The thread is dissociated only if it is bound to this very transaction, so an end issued
		// from another thread leaves that thread's association alone.
		if (root.getGTID().equals(ThreadContexts.getAssociatedTransactionID()))
			TMServer.disconnectContext();
	}

	public int prepare(Xid xid) throws XAException {
		return prepare(xid, null);
	}

	/**
	 * Prepares the root of xid; an OTS import passes its ResourceImpl so that the commit record
	 * carries the recovery coordinator.
	 */
	public int prepare(Xid xid, ResourceImpl rsc) throws XAException {
		if (logger.isLoggable(JeusMessage_TM2._4324_LEVEL))
			logger.logp(JeusMessage_TM2._4324_LEVEL, "TMXAResource", "prepare", JeusMessage_TM2._4324, XidToString.getXidString(xid));

		// Prepare needs a live, valid root; after a restart there is none, and XAER_NOTA is
		// returned.
		RootCoordinator root = getRoot(xid);
		if (rsc != null)
			root.setOTSResource(rsc);

		// Terminator answers XA codes: 0 XA_OK, 3 XA_RDONLY, 100/106 XA_RB*, -3/-4 XAER_*
		byte rc = Terminator.prepareForXA(root);
		// Any other code, a rollback or an error, is thrown as the XAException code itself.
		if (rc == XA_OK || rc == XA_RDONLY)
			return rc;

		throw new XAException(rc);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		if (onePhase) {
			if (logger.isLoggable(JeusMessage_TM2._4318_LEVEL))
				logger.logp(JeusMessage_TM2._4318_LEVEL, "TMXAResource", "commit", JeusMessage_TM2._4318, XidToString.getXidString(xid));
		} else if (logger.isLoggable(JeusMessage_TM2._4319_LEVEL)) {
			logger.logp(JeusMessage_TM2._4319_LEVEL, "TMXAResource", "commit", JeusMessage_TM2._4319, XidToString.getXidString(xid));
		}

		// Commit tolerates a missing root, unlike prepare, because after a restart the decision
		// for a prepared import lives only in the log.
		RootCoordinator root = findRoot(xid);
		if (root == null) {
			// in doubt after a restart: the decision goes to the log
			completeIncompleteTx(xid, true);
			return;
		}

		// One-phase commit runs the root's full commit and maps its outcomes to XA codes.
		if (onePhase) {
			try {
				Terminator.commit(root);
			} catch (RollbackException e) {
				throw xaException(XAException.XA_RBROLLBACK, e);
			} catch (HeuristicMixedException e) {
				throw xaException(XAException.XA_HEURMIX, e);
			} catch (IllegalStateException e) {
				throw xaException(XAException.XAER_PROTO, e);
			}
		} else if (Terminator.commitForXA(root) != 0) {
			throw new XAException(XAException.XA_HEURMIX);
		}
	}

	public void rollback(Xid xid) throws XAException {
		if (logger.isLoggable(JeusMessage_TM2._4325_LEVEL))
			logger.logp(JeusMessage_TM2._4325_LEVEL, "TMXAResource", "rollback", JeusMessage_TM2._4325, XidToString.getXidString(xid));

		RootCoordinator root = findRoot(xid);
		if (root == null) {
			completeIncompleteTx(xid, false);
			return;
		}

		// A rollback result of 4 is reported as a mixed heuristic outcome; any other result counts
		// as rolled back.
		if (Terminator.rollback(root) == 4)
			throw new XAException(XAException.XA_HEURMIX);
	}

	public void forget(Xid xid) throws XAException {
		// A transaction that is still live cannot be forgotten, so it fails with XAER_PROTO; only
		// logged in-doubt ones are handed to the log.
		if (findRoot(xid) != null) {
			if (logger.isLoggable(JeusMessage_TM2._4322_LEVEL))
				logger.logp(JeusMessage_TM2._4322_LEVEL, "TMXAResource", "forget", JeusMessage_TM2._4322);

			throw new XAException(XAException.XAER_PROTO);
		}

		LogManager logManager = TMServer.getLogManager();
		if (logManager == null)
			throw new XAException(XAException.XAER_NOTA);

		try {
			logManager.forgetIncompleteTx(xid);
		} catch (TMException e) {
			throw xaException(XAException.XAER_RMERR, e);
		}
	}

	public Xid[] recover(int flag) throws XAException {
		LogManager logManager = TMServer.getLogManager();
		if (logManager == null)
			throw new XAException(XAException.XAER_RMFAIL);

		// the whole list is returned at the start of a scan
		if ((flag & TMSTARTRSCAN) == 0)
			return new Xid[0];

		Xid[] xids = logManager.getIncompleteExternalXids();
		return xids == null ? new Xid[0] : xids;
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		return xares == this;
	}

	public int getTransactionTimeout() throws XAException {
		return timeout;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		// Negative values are rejected; 0 is accepted and means the TM default.
		if (seconds < 0)
			throw new XAException(XAException.XAER_INVAL);

		timeout = seconds;

		if (logger.isLoggable(JeusMessage_TM2._4207_LEVEL))
			logger.logp(JeusMessage_TM2._4207_LEVEL, "TMXAResource", "setTransactionTimeout", JeusMessage_TM2._4207, new Object[] { this, String.valueOf(seconds) });

		return true;
	}

	/**
	 * Sets the global decision of an in-doubt imported transaction in the log.
	 */
	private static void completeIncompleteTx(Xid xid, boolean commit) throws XAException {
		LogManager logManager = TMServer.getLogManager();
		if (logManager == null)
			throw new XAException(XAException.XAER_NOTA);

		try {
			logManager.setGlobalDecisionForIncompletedTransaction(xid, commit);
		} catch (TMException e) {
			// unknown (or already completed) when the log no longer holds it; otherwise a resource failed
			if (logManager.getIncompletedExternalTx(xid) == null)
				throw xaException(XAException.XAER_NOTA, e);

			int code = commit ? JeusMessage_TM2._4906 : JeusMessage_TM2._4905;
			Level level = commit ? JeusMessage_TM2._4906_LEVEL : JeusMessage_TM2._4905_LEVEL;
			if (logger.isLoggable(level))
				logger.logp(level, "TMXAResource", commit ? "commit" : "rollback", code, XidToString.getXidString(xid), e);

			// A failed commit asks the caller to retry, while a failed rollback is reported as a
			// resource error.
			throw xaException(commit ? XAException.XA_RETRY : XAException.XAER_RMERR, e);
		}
	}

	/**
	 * The live root begun for xid; XAER_NOTA when there is none.
	 */
	private static RootCoordinator getRoot(Xid xid) throws XAException {
		RootCoordinator root = findRoot(xid);
		if (root == null) {
			if (logger.isLoggable(JeusMessage_TM2._4323_LEVEL))
				logger.logp(JeusMessage_TM2._4323_LEVEL, "TMXAResource", "getRoot", JeusMessage_TM2._4323, XidToString.getXidString(xid));

			throw new XAException(XAException.XAER_NOTA);
		}

		// A root whose GTID has been invalidated counts as missing.
		if (root.getGTID().isInvalid()) {
			if (logger.isLoggable(JeusMessage_TM2._4317_LEVEL))
				logger.logp(JeusMessage_TM2._4317_LEVEL, "TMXAResource", "getRoot", JeusMessage_TM2._4317, root.getGTID());

			throw new XAException(XAException.XAER_NOTA);
		}
		return root;
	}

	private static RootCoordinator findRoot(Xid xid) {
		if (xid == null)
			return null;

		// A linear scan over every registered coordinator, so its cost grows with the number of
		// live transactions; sub-coordinators and roots begun without an external xid are skipped.
		for (Coordinator coord : ThreadContexts.getLocalCoordinatorList()) {
			if (!(coord instanceof RootCoordinator))
				continue;

			Xid ext = ((RootCoordinator) coord).getExternalXid();
			// The stored external Xid is wrapped in XidImpl, so the match follows XidImpl's equals
			// against the caller's Xid, which may be of another class.
			if (ext != null && new XidImpl(ext).equals(xid))
				return (RootCoordinator) coord;
		}
		return null;
	}

	private static XAException xaException(int errorCode, Throwable cause) {
		XAException e = new XAException(errorCode);
		// The cause is attached through initCause, because XAException has no constructor that
		// takes one.
		e.initCause(cause);
		return e;
	}
}
