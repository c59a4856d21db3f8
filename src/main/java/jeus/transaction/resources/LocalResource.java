/*
 * Wraps one XAResource with the Xid begun on it and drives that branch through forced end,
 * prepare, commit, one-phase commit and rollback on behalf of a Coordinator. Each phase reads the
 * current delegate and calls it while holding a private lock, so setXAResource cannot swap the
 * delegate mid-call. The prepare, commit and rollback paths catch every Throwable from the
 * delegate and turn the outcome into small numeric codes. When an XAException carries XAER_RMFAIL
 * or XA_RETRY, investigateError registers the Xid as in-doubt with the coordinator, counts the
 * failure and reports the resource and its stage to TMServer.
 */
package jeus.transaction.resources;

import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.Coordinator;
import jeus.transaction.TMServer;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

/**
 * Local resource wrapper class.
 * 
 * <p> All local transaction resources implement {@link XAResource} interface. These resources are the resources that are used by 
 *     local transaction {@link Xid}s. {@link LocalResource} class is the wrapper class for these resources. All operations by commit
 *     coordinator is done via this class.
 * 
 * 
 * @see Coordinator
 * @see XAResource
 */
public final class LocalResource {
	
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
	
	/** the lock for xaResource */
	private final String lock = new String("XAResourceLock");
	
	/** the whrapped {@link XAResource} instance */
	private XAResource resource;
	
	/** {@link Xid} for local.transaction */
	private final Xid xid;
	
	/** isLocalXA is true if this localresource is enlisted in xa context */
	private final boolean isLocalXA;
	
	/** the count of failed phases */
	private AtomicInteger failCount = new AtomicInteger(0);
    
    /**
     * This is the reference to the {@link Coordinator} which created it and managing this resource.
     */
    private final Coordinator coordinator;

	/**
	 * Creates a {@link LocalResource} instance with passed parameteres.
	 * 
	 * @param resource 
     *        the {@link XAResource} to wrap
	 * @param xid 
     *        the {@link Xid} which is started on the {@link XAResource}
	 * @param local
	 *        a boolean flag whether this resource is enlisted a local XA transaction, otherwise it is enlisted for local transactions only.
	 */
	public LocalResource(XAResource resource, Xid xid, boolean local, Coordinator coordinator)
	{
		// Logs the wrapped resource and the Xid as text. For a local XA enlistment it adds a note;
		// otherwise the note is an empty string.
		if (logger.isLoggable(JeusMessage_TM2._4401_LEVEL)) {
			logger.logp(JeusMessage_TM2._4401_LEVEL, "LocalResource", "<init>", JeusMessage_TM2._4401, new Object[]{resource, XidToString.getXidString(xid),  ((local) ? "local transaction resource enlisted in xa context" : "")});
		}
		
		this.resource = resource;
		this.xid = xid;
		this.isLocalXA = local;
        this.coordinator = coordinator;
	}
	
	/**
	 * Sets <code>resource</code> as the wrapped XAResource  
	 * 
	 * @param resource the {@link XAResource} to set
	 */
	public void setXAResource(XAResource resource) {
		if (logger.isLoggable(JeusMessage_TM2._4402_LEVEL)) {
			logger.logp(JeusMessage_TM2._4402_LEVEL, "LocalResource", "setXAResource", JeusMessage_TM2._4402, resource);
		}
		// Takes the same lock as the phase methods, so a replacement waits until any prepare,
		// commit, rollback or forced end already in progress has finished.
		synchronized (lock) {
			this.resource = resource;
		}
	}
	
	/**
	 * Returns the wrapped {@link XAResource}.
	 * 
	 * @return the wrapped XAResource 
	 */
	public XAResource getXAResource() {
		if (logger.isLoggable(JeusMessage_TM2._4403_LEVEL)) {
			logger.logp(JeusMessage_TM2._4403_LEVEL, "LocalResource", "getXAResource", JeusMessage_TM2._4403, resource);
		}
		return resource;
	}
	
	/**
	 * Returns the {@link Xid} which is started on this resource. 
	 * 
	 * @return the {@link Xid} associated with this resource
	 */
	public Xid getXid() {
		return xid;
	}

	/**
	 * Sets a endResource in the associated xaResource. Before a commit or rollback can be issued on the
	 * xares, it must be disassociated from RM. Only resources implementing {@link JeusXAResource} are ended;
	 * for other resources this is only logged.
	 * 
	 * @throws XAException	when endResource operation on xares is failed.
	 */
	public void enforceEnd() throws XAException {
		XAResource xaResource = null;
		
		// The forced end runs under the lock, so the delegate cannot be swapped between reading it
		// and ending it.
		synchronized (lock) {
			xaResource = resource;
			
			if (logger.isLoggable(JeusMessage_TM2._4404_LEVEL)) {
				logger.logp(JeusMessage_TM2._4404_LEVEL, "LocalResource", "enforceEnd", JeusMessage_TM2._4404, xaResource);
			}
			
			// Only JeusXAResource exposes enforceEnd. An XAException from it propagates to the
			// caller, unlike the phase methods below.
			if (xaResource instanceof JeusXAResource) {
				((JeusXAResource) xaResource).enforceEnd();
			} else {
				// A plain XAResource cannot be force-ended here, so the attempt is only logged
				// with the resource class.
				if (logger.isLoggable(JeusMessage_TM2._4423_LEVEL)) {
					logger.logp(JeusMessage_TM2._4423_LEVEL, "LocalResource", "enforceEnd", JeusMessage_TM2._4423, new Object[]{xaResource.getClass(), xaResource});
				}
			}
		}
	}
	
	/**
	 * Prepares on the wrapped {@link XAResource}. Prepare operation is not done if this
	 * is a local xa resource.
	 * 
	 * <p> If prepare fails with XAER_RMFAIL or XA_RETRY, the xid is marked in-doubt, failcount is increased
	 *     and this resource is reported as failed resource. See {@link TMServer#addFailedLocalResource}.
	 *     
	 * @return 0 if prepare succeeded,
	 *         1 if prepare was not successful,
	 *         2 if this prepare was readonly and can be forgotten,
	 *         5 if this is a local xa resource.
	 */
	public int prepare() {
		// A local XA enlistment returns 5 before the delegate is touched, so prepare is never sent
		// to it.
		if (isLocalXA) {
			if (logger.isLoggable(JeusMessage_TM2._4406_LEVEL)) {
				logger.logp(JeusMessage_TM2._4406_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4406);
			}
			return 5;
		}
		
		XAResource xaResource = null;
		int response;
		try {
			// The delegate call happens inside the lock. xaResource keeps the delegate that was
			// used, so the catch block logs the same instance.
			synchronized (lock) {
				xaResource = resource;
				if (logger.isLoggable(JeusMessage_TM2._4405_LEVEL)) {
					logger.logp(JeusMessage_TM2._4405_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4405, new Object[]{xaResource, XidToString.getXidString(xid)});
				}
				
				// The returned vote decides the code below: XA_OK gives 0, XA_RDONLY gives 2 and
				// any other value gives 1.
				response = xaResource.prepare(xid);
			}
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				XAException xae = (XAException) ex;
				// Stage 0 tags the failure as a prepare failure if the resource is reported to
				// TMServer.
				investigateError(xae, (byte) 0);
				if (logger.isLoggable(JeusMessage_TM2._4407_LEVEL)) {
					logger.logp(JeusMessage_TM2._4407_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4407, new Object[]{XidToString.getXAErrorCode(xae.errorCode), xaResource, XidToString.getXidString(xid)}, xae);
				}
			} else {
				if (logger.isLoggable(JeusMessage_TM2._4408_LEVEL)) {
					logger.logp(JeusMessage_TM2._4408_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4408, new Object[]{xaResource, XidToString.getXidString(xid)}, ex);
				}
			}
			// Every exception, XA or not, counts as an unsuccessful prepare; only XAER_RMFAIL and
			// XA_RETRY also record recovery state.
			return 1;
		}

		if (response == XAResource.XA_OK) {
			if (logger.isLoggable(JeusMessage_TM2._4409_LEVEL)) {
				logger.logp(JeusMessage_TM2._4409_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4409, xaResource);
			}
			return 0;
		}

		// XA_RDONLY is the only return value other than XA_OK; any other value is treated as a failure
		else if(response == XAResource.XA_RDONLY)
		{
			if (logger.isLoggable(JeusMessage_TM2._4410_LEVEL)) {
				logger.logp(JeusMessage_TM2._4410_LEVEL, "LocalResource", "prepare", JeusMessage_TM2._4410, xaResource);
			}
			return 2;
		}				
		else {
			// Any other value is logged with its number and reported as 1, the same as an
			// exception.
			if (logger.isLoggable(JeusMessage_TM2._4424_LEVEL)) {
				logger.log(JeusMessage_TM2._4424_LEVEL, JeusMessage_TM2._4424, Integer.valueOf(response));
			}
			return 1;
		}
	}

	/**
	 * Commits on the wrapped {@link XAResource}.
	 * 
	 * <p> If commit fails with XAER_RMFAIL or XA_RETRY, the xid is marked in-doubt, failcount is increased
	 *     and this resource is reported as failed resource. See {@link TMServer#addFailedLocalResource}.
	 * 
	 * @return 3 if commit was successful, else 4.
	 */
	public byte commit() {
		XAResource xaResource = null;
		try {
			synchronized (lock) {
				xaResource = resource;
				
				if (logger.isLoggable(JeusMessage_TM2._4411_LEVEL)) {
					logger.logp(JeusMessage_TM2._4411_LEVEL, "LocalResource", "commit", JeusMessage_TM2._4411, new Object[]{xaResource, XidToString.getXidString(xid)});
				}
				
				// Passing false asks the delegate for a two-phase commit, which expects the branch
				// to have been prepared.
				xaResource.commit(xid, false);
			}
			
			if (logger.isLoggable(JeusMessage_TM2._4412_LEVEL)) {
				logger.logp(JeusMessage_TM2._4412_LEVEL, "LocalResource", "commit", JeusMessage_TM2._4412, xaResource);
			}
			
			return 3;
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				XAException xae = (XAException) ex;
				// Stage 1 marks a commit failure; the method returns 4 whether or not recovery
				// state was recorded.
				investigateError(xae, (byte) 1);
				if (logger.isLoggable(JeusMessage_TM2._4413_LEVEL)) {
					logger.logp(JeusMessage_TM2._4413_LEVEL, "LocalResource", "commit", JeusMessage_TM2._4413, new Object[]{XidToString.getXAErrorCode(xae.errorCode), xaResource, XidToString.getXidString(xid)}, xae);
				}
			} else {
				if (logger.isLoggable(JeusMessage_TM2._4414_LEVEL)) {
					logger.logp(JeusMessage_TM2._4414_LEVEL, "LocalResource", "commit", JeusMessage_TM2._4414, new Object[]{xaResource, XidToString.getXidString(xid)}, ex);
				}
			}
			
			return 4;
		}
	}

	/**
	 * Rollbacks on the wrapped {@link XAResource}.
	 * 
	 * <p> If rollback fails with XAER_RMFAIL or XA_RETRY, the xid is marked in-doubt, failcount is increased
	 *     and this resource is reported as failed resource. See {@link TMServer#addFailedLocalResource}.
	 * 
	 * @param originalResponse response returned if rollback was successful
	 * @return <code>originalResponse</code> if rollback was successful, else 4.
	 */
	public byte rollback(byte originalResponse) {
		// Starts as the caller's code and is overwritten with 4 only on failure. For example,
		// rollback((byte) 1) returns 1 if the delegate rolls back and 4 if it throws.
		byte response = originalResponse;
		XAResource xaResource = null;
		try {
			synchronized (lock) {
				xaResource = resource;
				
				if (logger.isLoggable(JeusMessage_TM2._4415_LEVEL)) {
					logger.logp(JeusMessage_TM2._4415_LEVEL, "LocalResource", "rollback", JeusMessage_TM2._4415, new Object[]{xaResource, XidToString.getXidString(xid)});
				}
				
				xaResource.rollback(xid);
			}
			
			if (logger.isLoggable(JeusMessage_TM2._4416_LEVEL)) {
				logger.logp(JeusMessage_TM2._4416_LEVEL, "LocalResource", "rollback", JeusMessage_TM2._4416, xaResource);
			}	
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				XAException xae = (XAException) ex;
				// Stage 2 marks a rollback failure.
				investigateError(xae, (byte) 2);
				if (logger.isLoggable(JeusMessage_TM2._4417_LEVEL)) {
					logger.logp(JeusMessage_TM2._4417_LEVEL, "LocalResource", "rollback", JeusMessage_TM2._4417, new Object[]{XidToString.getXAErrorCode(xae.errorCode), xaResource, XidToString.getXidString(xid)}, xae);
				}
			} else {
				if (logger.isLoggable(JeusMessage_TM2._4418_LEVEL)) {
					logger.logp(JeusMessage_TM2._4418_LEVEL, "LocalResource", "rollback", JeusMessage_TM2._4418, new Object[]{xaResource, XidToString.getXidString(xid)}, ex);
				}
			}
				
			response = 4;
		}
			
		return response;
	}

	/**
	 * Commits on the wrapped {@link XAResource} with single-phase optimization.
	 * 
	 * <p> If onephasecommit fails with XAER_RMFAIL or XA_RETRY, the xid is marked in-doubt, failcount is increased
	 *     and this resource is reported as failed resource. See {@link TMServer#addFailedLocalResource}.
	 *     
	 * @return 0 if commit was successful.
	 *         1 if the resource reported a rollback (XA_RB* error codes).
	 *         4 otherwise.
	 */
	public byte onePhaseCommit() {
		XAResource xaResource = null;
		try {
			synchronized (lock) {
				xaResource = resource;
				
				if (logger.isLoggable(JeusMessage_TM2._4419_LEVEL)) {
					logger.logp(JeusMessage_TM2._4419_LEVEL, "LocalResource", "onePhaseCommit", JeusMessage_TM2._4419, new Object[]{xaResource, XidToString.getXidString(xid)});
				}
				
				// Passing true asks the delegate to commit without a prior prepare.
				xaResource.commit(xid, true);
			}
			
			if (logger.isLoggable(JeusMessage_TM2._4420_LEVEL)) {
				logger.logp(JeusMessage_TM2._4420_LEVEL, "LocalResource", "onePhaseCommit", JeusMessage_TM2._4420, xaResource);
			}
				
			return 0;
		} catch (Throwable ex) {
			if (ex instanceof XAException) {
				XAException xae = (XAException) ex;
				// Stage 3 marks a one-phase failure. The XA_RB* codes are not in
				// investigateError's recovery set, so a reported rollback records no in-doubt Xid.
				investigateError(xae, (byte) 3);
				if (logger.isLoggable(JeusMessage_TM2._4421_LEVEL)) {
					logger.logp(JeusMessage_TM2._4421_LEVEL, "LocalResource", "onePhaseCommit", JeusMessage_TM2._4421, new Object[]{XidToString.getXAErrorCode(xae.errorCode), xaResource, XidToString.getXidString(xid)}, xae);
				}
					
				int code = xae.errorCode;
					
				// the resource has rolled back the transaction branch
				if (code == XAException.XA_RBBASE || code == XAException.XA_RBCOMMFAIL || code == XAException.XA_RBDEADLOCK || code == XAException.XA_RBEND
					|| code == XAException.XA_RBINTEGRITY || code == XAException.XA_RBOTHER || code == XAException.XA_RBPROTO
					|| code == XAException.XA_RBROLLBACK || code == XAException.XA_RBTIMEOUT || code == XAException.XA_RBTRANSIENT) {
						// The branch is already rolled back, so 1 reports a rollback outcome
						// rather than the generic failure code 4.
						return 1;
				}
			} else {
				if (logger.isLoggable(JeusMessage_TM2._4422_LEVEL)) {
					logger.logp(JeusMessage_TM2._4422_LEVEL, "LocalResource", "onePhaseCommit", JeusMessage_TM2._4422, new Object[]{xaResource, XidToString.getXidString(xid)}, ex);
				}
			}
			
			// Reached for XA codes outside the rollback set, such as XAER_RMFAIL, and for any
			// non-XA Throwable.
			return 4;
		}
	}
	
	@Override
	public String toString() {
		return resource.toString();
	}
	
    /**
     * Returns the Name of the wrapped {@link XAResource}.
     * 
     * @return the String which represents the name of the wrapped XAResource 
     */
	public String getName() {
		String name = null;
		
		if (resource != null) {
			// A JeusXAResource may supply its own name. If it returns null, as the wrappers in
			// this package do, the name falls back to toString.
			if (resource instanceof JeusXAResource) {
				name = ((JeusXAResource)resource).getName();
			}
			
			if (name == null) {
				name = resource.toString();
			}
		}
		
		// Null only when no resource is wrapped.
		return name;
	}
	
	/**
	 * True when the resource is enlisted in a local XA transaction; prepare then returns 5 without
	 * calling the delegate.
	 */
	public boolean isLocalXA() {
		return isLocalXA;
	}
	
	/**
	 * Called by investigateError on each recoverable failure. The atomic counter needs no lock:
	 * two failures from different threads yield 1 and then 2.
	 */
	public int increaseFailCount() {
		return failCount.incrementAndGet();
	}
	
	public int getFailCount() {
		return failCount.get();
	}

	/**
	 * Marks the xid in-doubt and reports this resource as failed for error codes that allow runtime recovery.
	 * 
	 * @param xaException The exception to investigate
	 * @param stage The stage during the exception is thrown
	 */
	private void investigateError(XAException xaException, byte stage) {
		// Null input is ignored, so no recovery state is recorded.
		if (xaException == null) {
			return;
		}

		boolean runtimeRecovery = false;

		// Only XAER_RMFAIL and XA_RETRY set runtimeRecovery; XAER_NOTA and every other code leave
		// it false.
		switch (xaException.errorCode) {
			case XAException.XAER_RMFAIL: { // - the resource manager is not available
				runtimeRecovery = true;
				break;
			}

			case XAException.XAER_NOTA: { // - the xid is not valid
				break;
			}

			case XAException.XA_RETRY: { // - the routine returned with no effect and may be reissued
				runtimeRecovery = true;
				break;
			}

			default: {
				runtimeRecovery = false;
				break;
			}
		}

		// The Xid is registered in-doubt with the owning coordinator, then the fail count rises,
		// then TMServer receives this resource with its stage (0 prepare, 1 commit, 2 rollback, 3
		// one-phase commit).
		if (runtimeRecovery) {
			coordinator.addIndoubtXid(xid);
			increaseFailCount();
			TMServer.addFailedLocalResource(this, stage);
		}
	}
}
