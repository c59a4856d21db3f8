/*
 * Maps CosTransactions Resource calls for one OTSXid onto the shared TMXAResource manager, turning
 * XA return codes and XAException error codes into Vote values, CORBA heuristic exceptions or
 * CORBA system exceptions. object() activates the servant in the OTSCoordinatorPOA under the xid's
 * OTID, and destroy() deactivates it and drops the xid from the static resource cache. The
 * completion operations rollback, commit, commit_one_phase and forget share the isAlreadyCompleted
 * flag, so one call wins and the rest return after logging. A failed call resets the flag so a
 * retry can run. While a commit or rollback decision is being carried out, it is kept in a static
 * map that getDecision reads. The org.omg.CORBA.Object methods throw one shared NO_IMPLEMENT.
 */
package jeus.transaction.ots.impl;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.TMXAResource;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.Configuration;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.ResourceHelper;
import org.omg.CosTransactions.ResourcePOA;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * This class is a CORBA CosTransactions.Resource interface implementation.
 */
public class ResourceImpl extends ResourcePOA implements Resource {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");
	/**
	 * One TMXAResource serves every instance, so all XA work for every xid goes through this
	 * object.
	 */
	private static final TMXAResource manager = TMXAResource.getTMXAResource();

	/**
	 * Keys both static maps and supplies the OTID used as the POA object id.
	 */
	private OTSXid xid;
	private RecoveryCoordinator recoveryCoord;
	/**
	 * Set to true by the first completion call to win the compareAndSet. It is set back to false
	 * only when that call fails.
	 */
	private transient AtomicBoolean isAlreadyCompleted = new AtomicBoolean(false);

	/**
	 * poa and thisRef are filled lazily by object(), and destroy() clears thisRef.
	 */
	private transient POA poa;
	private transient Resource thisRef;

	/**
	 * Data structure to save the decided status per xid while the decision is being carried out.
	 */
	private static transient ConcurrentHashMap<OTSXid, Status> decisionPerXid = new ConcurrentHashMap<OTSXid, Status>();

	/**
	 * Filled by putCachedResource, where the first resource for an xid wins. destroy() removes the
	 * entry.
	 */
	private static transient ConcurrentHashMap<OTSXid, ResourceImpl> resourcePerXid = new ConcurrentHashMap<OTSXid, ResourceImpl>();

	private static NO_IMPLEMENT no_implement = new NO_IMPLEMENT("This is a locally constrained object.");

	public ResourceImpl(OTSXid xid) {
		this.xid = xid;
	}

	/**
	 * Checks if this resource can be committed in two-phase commit protocol. It returns the static Vote fields according
	 * to the vote result, which means VoteRollback, VoteReadOnly, VoteCommit.
	 */
	@Override
	public Vote prepare() throws HeuristicMixed, HeuristicHazard {
		// Starts as XAER_PROTO, so an XAException other than RMFAIL or RMERR leaves rc non-OK. For
		// example, XAER_NOTA is logged and then ends in destroy() and VoteRollback.
		int rc = XAException.XAER_PROTO;

		try {
			rc = manager.prepare(xid, this);
		} catch (XAException e) {
			if (logger.isLoggable(JeusMessage_OTS0._1306_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1306_LEVEL, "ResourceImpl", "prepare", JeusMessage_OTS0._1306,
						new String[] { xid == null ? "null" : xid.toString(), XidToString.getXAErrorCode(e.errorCode) }, e);
			}

			// These two codes escape as an unchecked RuntimeException before destroy(), so the
			// servant stays active.
			if (e.errorCode == XAException.XAER_RMFAIL || e.errorCode == XAException.XAER_RMERR) {
				throw new RuntimeException(e);
			}
		}

		// Only VoteCommit keeps the servant active, so that the later commit or rollback can reach
		// it. Read-only and rollback votes deactivate it now.
		if (rc == XAResource.XA_OK) {
			return Vote.VoteCommit;
		} else if (rc == XAResource.XA_RDONLY) {
			destroy();
			return Vote.VoteReadOnly;
		} else {
			destroy();
			return Vote.VoteRollback;
		}
	}

	/**
	 * Rolls back this resource.
	 */
	@Override
	public void rollback() throws HeuristicCommit, HeuristicMixed, HeuristicHazard, SystemException {
		// A second or concurrent call, including one after a successful commit, logs 1305 and
		// returns without touching the manager.
		if (!isAlreadyCompleted.compareAndSet(false, true)) {
			if (logger.isLoggable(JeusMessage_OTS0._1305_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1305_LEVEL, "ResourceImpl", "rollback", JeusMessage_OTS0._1305,
						xid == null ? "null" : xid.toString());
			}
			return;
		}

		try {
			// The decision is recorded first, so getDecision reports StatusRolledBack while the
			// manager works. removeDecision runs only on success, so after an exception the entry
			// stays.
			putDecision(xid, Status.StatusRolledBack);
			manager.rollback(xid);
			removeDecision(xid);
		} catch (Throwable t) {
			// The flag is reset so that a later rollback can retry. destroy() runs here and again
			// in finally.
			isAlreadyCompleted.set(false);
			destroy();
			if (!(t instanceof XAException)) {
				INTERNAL internal = new INTERNAL(0, CompletionStatus.COMPLETED_MAYBE);
				internal.initCause(t);

				if (logger.isLoggable(JeusMessage_OTS0._1307_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1307_LEVEL, "ResourceImpl", "rollback", JeusMessage_OTS0._1307,
							xid == null ? "null" : xid.toString(), t);
				}
				throw internal;
			}
			XAException e = (XAException) t;

			if (logger.isLoggable(JeusMessage_OTS0._1308_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1308_LEVEL, "ResourceImpl", "rollback", JeusMessage_OTS0._1308,
						new String[] { xid == null ? "null" : xid.toString(), XidToString.getXAErrorCode(e.errorCode) }, e);
			}

			// NOTA and HEURRB return normally, and HEURCOM, HEURHAZ and HEURMIX become the
			// matching heuristic exceptions. RETRY, RBTRANSIENT and RBCOMMFAIL become TRANSIENT,
			// and any other code becomes INTERNAL with COMPLETED_MAYBE.
			if (e.errorCode == XAException.XAER_NOTA) {
				return;
			} else if (e.errorCode == XAException.XA_HEURCOM) {
				throw new HeuristicCommit(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURHAZ) {
				throw new HeuristicHazard(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURMIX) {
				throw new HeuristicMixed(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURRB) {
				return;
			} else if (e.errorCode == XAException.XA_RETRY || e.errorCode == XAException.XA_RBTRANSIENT
					|| e.errorCode == XAException.XA_RBCOMMFAIL) {
				throw new TRANSIENT();
			} else {
				INTERNAL internal = new INTERNAL(0, CompletionStatus.COMPLETED_MAYBE);
				internal.initCause(t);
				throw internal;
			}
		} finally {
			// Deactivates and uncaches on every path, whether the call succeeded, returned early
			// from the catch, or threw.
			destroy();
		}
	}

	/**
	 * Commits this resource.
	 */
	@Override
	public void commit() throws NotPrepared, HeuristicRollback, HeuristicHazard, HeuristicMixed, SystemException {
		if (!isAlreadyCompleted.compareAndSet(false, true)) {
			if (logger.isLoggable(JeusMessage_OTS0._1305_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1305_LEVEL, "ResourceImpl", "commit", JeusMessage_OTS0._1305,
						xid == null ? "null" : xid.toString());
			}
			return;
		}
		try {
			putDecision(xid, Status.StatusCommitted);
			// The boolean is false here and true in commit_one_phase. Both otherwise share this
			// path.
			manager.commit(xid, false);
			removeDecision(xid);
		} catch (Throwable t) {
			isAlreadyCompleted.set(false);
			if (!(t instanceof XAException)) {
				INTERNAL internal = new INTERNAL(0, CompletionStatus.COMPLETED_MAYBE);
				internal.initCause(t);
				if (logger.isLoggable(JeusMessage_OTS0._1300_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1300_LEVEL, "ResourceImpl", "commit", JeusMessage_OTS0._1300,
							xid == null ? "null" : xid.toString(), t);
				}
				throw internal;
			}
			XAException e = (XAException) t;
			if (logger.isLoggable(JeusMessage_OTS0._1301_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1301_LEVEL, "ResourceImpl", "commit", JeusMessage_OTS0._1301,
						new String[] { xid == null ? "null" : xid.toString(), XidToString.getXAErrorCode(e.errorCode) }, e);
			}

			// Unlike rollback, XAER_NOTA here surfaces as OBJECT_NOT_EXIST, and only HEURCOM
			// returns normally.
			if (e.errorCode == XAException.XAER_NOTA) {
				throw new OBJECT_NOT_EXIST(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURRB) {
				throw new HeuristicRollback(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURHAZ) {
				throw new HeuristicHazard(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURMIX) {
				throw new HeuristicMixed(t.getMessage());
			} else if (e.errorCode == XAException.XA_RBPROTO) {
				throw new NotPrepared(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURCOM) {
				return;
			} else if (e.errorCode == XAException.XA_RETRY || e.errorCode == XAException.XA_RBTRANSIENT
					|| e.errorCode == XAException.XA_RBCOMMFAIL) {
				throw new TRANSIENT();
			} else if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
				throw new HeuristicRollback(t.getMessage());
			} else {
				throw new INTERNAL(0, CompletionStatus.COMPLETED_MAYBE);
			}
		} finally {
			destroy();
		}
	}

	@Override
	public void commit_one_phase() throws HeuristicHazard, SystemException {
		// Same single-winner guard as commit, using the same flag.
		if (!isAlreadyCompleted.compareAndSet(false, true)) {
			if (logger.isLoggable(JeusMessage_OTS0._1305_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1305_LEVEL, "ResourceImpl", "commit_one_phase", JeusMessage_OTS0._1305,
						xid == null ? "null" : xid.toString());
			}
			return;
		}
		try {
			putDecision(xid, Status.StatusCommitted);
			manager.commit(xid, true);
			removeDecision(xid);
		} catch (Throwable t) {
			isAlreadyCompleted.set(false);
			if (!(t instanceof XAException)) {
				INTERNAL internal = new INTERNAL(0, CompletionStatus.COMPLETED_MAYBE);
				internal.initCause(t);
				if (logger.isLoggable(JeusMessage_OTS0._1302_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1302_LEVEL, "ResourceImpl", "commit_one_phase",
							JeusMessage_OTS0._1302, xid == null ? "null" : xid.toString(), t);
				}
				throw internal;
			}
			XAException e = (XAException) t;
			if (logger.isLoggable(JeusMessage_OTS0._1303_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1303_LEVEL, "ResourceImpl", "commit_one_phase",
						JeusMessage_OTS0._1303,
						new String[] { xid == null ? "null" : xid.toString(), XidToString.getXAErrorCode(e.errorCode) }, e);
			}

			// Here NOTA and HEURCOM return normally. HEURRB, HEURHAZ and HEURMIX all collapse into
			// HeuristicHazard, the only heuristic this operation declares.
			if (e.errorCode == XAException.XAER_NOTA) {
				return;
			} else if (e.errorCode == XAException.XA_HEURRB || e.errorCode == XAException.XA_HEURHAZ
					|| e.errorCode == XAException.XA_HEURMIX) {
				throw new HeuristicHazard(t.getMessage());
			} else if (e.errorCode == XAException.XA_HEURCOM) {
				return;
			} else if (e.errorCode == XAException.XA_RETRY || e.errorCode == XAException.XA_RBTRANSIENT
					|| e.errorCode == XAException.XA_RBCOMMFAIL) {
				throw new TRANSIENT();
			} else if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
				HeuristicHazard hazex = new HeuristicHazard();
				hazex.initCause(t);
				throw hazex;
			} else {
				INTERNAL internal = new INTERNAL(0, CompletionStatus.COMPLETED_MAYBE);
				internal.initCause(t);
				throw internal;
			}
		} finally {
			destroy();
		}
	}

	@Override
	public void forget() {
		// The flag is shared, so forget returns at once on an instance whose commit or rollback
		// already succeeded.
		if (!isAlreadyCompleted.compareAndSet(false, true)) {
			if (logger.isLoggable(JeusMessage_OTS0._1305_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1305_LEVEL, "ResourceImpl", "forget", JeusMessage_OTS0._1305,
						xid == null ? "null" : xid.toString());
			}
			return;
		}

		try {
			manager.forget(xid);
		} catch (Throwable t) {
			// Failures are logged and swallowed, and the flag is reset. destroy() below runs on
			// both paths.
			isAlreadyCompleted.set(false);
			String errorCode = null;
			if (t instanceof XAException) {
				errorCode = XidToString.getXAErrorCode(((XAException) t).errorCode);
			}
			if (logger.isLoggable(JeusMessage_OTS0._1304_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1304_LEVEL, "ResourceImpl", "commit_one_phase", JeusMessage_OTS0._1304,
						new String[] { xid == null ? "null" : xid.toString(), errorCode }, t);
			}
		}
		destroy();
	}

	/**
	 * Only stored and returned here; no method of this class reads it.
	 */
	public void setRecoveryCoordinator(RecoveryCoordinator recoveryCoord) {
		this.recoveryCoord = recoveryCoord;
	}

	public RecoveryCoordinator getRecoveryCoordinator() {
		return this.recoveryCoord;
	}

	// Activates this servant under the xid's OTID and returns its CORBA reference.
	public final synchronized Resource object() {
		// Synchronized and lazy, so concurrent callers share one activation. The object id is
		// xid.getOTID(), so a second instance for the same xid hits ObjectAlreadyActive and reuses
		// that reference.
		if (thisRef == null) {
			try {
				if (poa == null) {
					poa = Configuration.getPOA("OTSCoordinatorPOA");
				}
				byte[] idBytes = xid.getOTID();
				try {
					poa.activate_object_with_id(idBytes, this);
				} catch (ServantAlreadyActive saae) {
					if (logger.isLoggable(JeusMessage_OTS0._1212_LEVEL)) {
						logger.logp(JeusMessage_OTS0._1212_LEVEL, "ResourceImpl", "object", JeusMessage_OTS0._1212,
								new String[] { xid.toString(), this.toString() }, saae);
					}
				} catch (ObjectAlreadyActive oaae) {
					if (logger.isLoggable(JeusMessage_OTS0._1213_LEVEL)) {
						logger.logp(JeusMessage_OTS0._1213_LEVEL, "ResourceImpl", "object", JeusMessage_OTS0._1213,
								new String[] { xid.toString(), this.toString() }, oaae);
					}
					try {
						// ObjectNotActive and WrongPolicy are ignored, which leaves thisRef null
						// so that the create_reference_with_id fallback runs.
						thisRef = ResourceHelper.narrow(poa.id_to_reference(idBytes));
					} catch (ObjectNotActive objectNotActive) {
						;
					} catch (WrongPolicy wrongPolicy) {
						;
					}
				}
				if (thisRef == null) {
					thisRef = ResourceHelper.narrow(poa.create_reference_with_id(idBytes, ResourceHelper.id()));
				}
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_OTS0._1214_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1214_LEVEL, "ResourceImpl", "object", JeusMessage_OTS0._1214,
							new String[] { xid.toString(), this.toString() }, t);
				}
				// Any failure, including a failed POA lookup or a null xid, leaves thisRef null,
				// so the next call tries again.
				throw new INTERNAL();
			}
		}
		return thisRef;
	}

	public final synchronized void destroy() {
		try {
			// When both fields are known, deactivation is by reference. Otherwise the POA is
			// looked up, and deactivation goes by servant if no reference was made.
			if (poa != null && thisRef != null) {
				poa.deactivate_object(poa.reference_to_id(thisRef));
				thisRef = null;
			} else {
				POA rcPoa;
				if (poa == null) {
					// Assume the target is in our POA
					rcPoa = Configuration.getPOA("OTSCoordinatorPOA");
				} else {
					// Use previous value
					rcPoa = poa;
				}

				// Determine if we need to deactivate by servant or by reference
				if (thisRef == null) {
					rcPoa.deactivate_object(rcPoa.servant_to_id(this));
				} else {
					rcPoa.deactivate_object(rcPoa.reference_to_id(thisRef));
					thisRef = null;
				}
			}
		} catch (Exception exc) {
			// Deactivation errors are logged and not rethrown, so the completion methods calling
			// destroy() in finally keep their own result or exception.
			if (logger.isLoggable(JeusMessage_OTS0._1205_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1205_LEVEL, "RecoveryCoordinatorImpl", "destroy", JeusMessage_OTS0._1205,
						exc);
			}
		} finally {
			// The cache entry is removed even when deactivation failed.
			removeCachedResource(xid);
		}
	}

	public OTSXid getOTSXid() {
		return xid;
	}

	public static void putDecision(OTSXid xid, Status status) {
		// Null arguments are ignored because ConcurrentHashMap rejects null keys and values.
		if (xid == null || status == null) {
			return;
		}

		decisionPerXid.put(xid, status);
	}

	/**
	 * Returns null both for a null xid and for an xid with no pending decision.
	 */
	public static Status getDecision(OTSXid xid) {
		if (xid == null) {
			return null;
		}

		return decisionPerXid.get(xid);
	}

	public static void removeDecision(OTSXid xid) {
		if (xid == null) {
			return;
		}

		decisionPerXid.remove(xid);
	}

	public static void putCachedResource(OTSXid xid, ResourceImpl resource) {
		if (xid == null || resource == null) {
			return;
		}

		// putIfAbsent keeps the first resource for an xid. A later one is silently dropped.
		resourcePerXid.putIfAbsent(xid, resource);
	}

	public static ResourceImpl getCachedResource(OTSXid xid) {
		if (xid == null) {
			return null;
		}

		return resourcePerXid.get(xid);
	}

	/**
	 * It is for recovering transactions.
	 * The parameter may be an xid re-constructed from a persistent store, which does not equal the cached key,
	 * so the cached resource is looked up by matching the global transaction id.
	 */
	public static ResourceImpl getCachedResourceFromDeformedXid(Xid xid) {
		if (xid == null) {
			return null;
		}

		// Only the global transaction id bytes are compared, not the branch qualifier. If several
		// cached xids share a gtid, whichever the unordered key iteration meets first is returned.
		// A concurrent removal between keySet and get can give null.
		byte[] gtidFromXid = xid.getGlobalTransactionId();
		for (OTSXid otsXid : resourcePerXid.keySet()) {
			byte[] gtid = otsXid.getGlobalTransactionId();
			if (Arrays.equals(gtid, gtidFromXid)) {
				return resourcePerXid.get(otsXid);
			}
		}

		return null;
	}

	public static void removeCachedResource(OTSXid xid) {
		if (xid == null) {
			return;
		}

		resourcePerXid.remove(xid);
	}

	@Override
	public org.omg.CORBA.Object _duplicate() {
		throw no_implement;
	}

	@Override
	public void _release() {
		throw no_implement;
	}

	@Override
	public boolean _is_a(String repository_id) {
		throw no_implement;
	}

	@Override
	public boolean _is_equivalent(org.omg.CORBA.Object that) {
		throw no_implement;
	}

	@Override
	public boolean _non_existent() {
		throw no_implement;
	}

	@Override
	public int _hash(int maximum) {
		throw no_implement;
	}

	@Override
	public Request _request(String operation) {
		throw no_implement;
	}

	@Override
	public Request _create_request(Context ctx, String operation, NVList arg_list, NamedValue result) {
		throw no_implement;
	}

	@Override
	public Request _create_request(Context ctx, String operation, NVList arg_list, NamedValue result,
			ExceptionList exceptions, ContextList contexts) {
		throw no_implement;
	}

	@Override
	public org.omg.CORBA.Object _get_interface_def() {
		throw no_implement;
	}

	@Override
	public Policy _get_policy(int policy_type) {
		throw no_implement;
	}

	@Override
	public DomainManager[] _get_domain_managers() {
		throw no_implement;
	}

	@Override
	public org.omg.CORBA.Object _set_policy_override(Policy[] policies, SetOverrideType set_add) {
		throw no_implement;
	}
}
