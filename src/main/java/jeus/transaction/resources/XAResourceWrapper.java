/*
 * Delegating XAResource that adds logging and tracks whether a branch is currently started on the
 * delegate. start records the Xid and raises inTx only after the delegate's start returns, and end
 * always lowers inTx, even when the delegate throws. enforceEnd uses that state to end the
 * remembered Xid with TMSUCCESS before commit or rollback. replaceXAResource can swap the delegate
 * while keeping the tracked Xid and flag. The factory reference is only stored and returned.
 */
package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.XAResourceFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM4;

/**
 * XAResourceWrapper is the default pass-through wrapper class for XAResource.
 */
public class XAResourceWrapper implements JeusXAResource {

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.xaresource");	

	/**
	 * Receives every XA call; replaceXAResource can change it at any time.
	 */
	protected XAResource resource;

	/** true between a successful start() and the following end() */
	protected volatile boolean inTx;
	
	/**
	 * Xid of the most recent successful start. end does not clear it, so it may name a branch that
	 * has already ended.
	 */
	protected Xid xid;
	
	/** the xa resource factory used to creat this XAResource instance. */
	private XAResourceFactory xaResourceFactory;

	public XAResourceWrapper(XAResource resource) {
		if (logger.isLoggable(JeusMessage_TM4._6201_LEVEL)) {
			logger.logp(JeusMessage_TM4._6201_LEVEL, "XAResourceWrapper", "<init>", JeusMessage_TM4._6201, resource);
		}
		this.resource = resource; 
	}

	/**
	 * Sets a endResource in the associated xaResource. Before a commit or rollback can be issued on the
	 * xares, it must be disassociated from RM. This method disassociates the xaResource in sense.
	 *
	 * @throws XAException
	 */
	@Override
	public void enforceEnd() throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6202_LEVEL)) {
			logger.logp(JeusMessage_TM4._6202_LEVEL, "XAResourceWrapper", "enforceEnd", JeusMessage_TM4._6202);
		}
		
		try {
			// Skipping when inTx is false avoids ending a branch that was never started or has
			// already ended. For example, start(x) followed by end(x) leaves nothing to do here.
			if (inTx) {
				end(xid, TMSUCCESS);
			}
		} catch (Throwable t) {
			// failures are only logged
			logger.logp(JeusMessage_TM4._6203_LEVEL, "XAResourceWrapper", "enforceEnd", JeusMessage_TM4._6203, t);
		}
	}

	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		resource.commit(xid, onePhase);
	}

	@Override
	public final void end(Xid xid, int flags) throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6204_LEVEL)) {
			logger.logp(JeusMessage_TM4._6204_LEVEL, "XAResourceWrapper", "end", JeusMessage_TM4._6204, new Object[]{xid, String.valueOf(flags)});
		}

		try{
			// The finally block clears inTx even if the delegate throws, so a later enforceEnd
			// will not retry an end that already failed.
			resource.end(xid, flags);
		} finally {
			inTx = false;
		}

		if (logger.isLoggable(JeusMessage_TM4._6205_LEVEL)) {
			logger.log(JeusMessage_TM4._6205_LEVEL, JeusMessage_TM4._6205);
		}
	}

	@Override
	public final void forget(Xid xid) throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6206_LEVEL)) {
			logger.logp(JeusMessage_TM4._6206_LEVEL, "XAResourceWrapper", "forget", JeusMessage_TM4._6206, xid);
		}
		resource.forget(xid);
	}

	@Override
	public final int getTransactionTimeout() throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6207_LEVEL)) {
			logger.logp(JeusMessage_TM4._6207_LEVEL, "XAResourceWrapper", "getTransactionTimeout", JeusMessage_TM4._6207);
		}
		int timeout = resource.getTransactionTimeout();
		if (logger.isLoggable(JeusMessage_TM4._6208_LEVEL)) {
			logger.logp(JeusMessage_TM4._6208_LEVEL, "XAResourceWrapper", "getTransactionTimeout", JeusMessage_TM4._6208, String.valueOf(timeout));
		}
		return timeout;
	}

	@Override
	public final boolean isSameRM(XAResource xares) throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6209_LEVEL)) {
			logger.logp(JeusMessage_TM4._6209_LEVEL, "XAResourceWrapper", "isSameRM", JeusMessage_TM4._6209, xares);
		}

		// Only another wrapper can match. Its delegate is unwrapped so the two underlying
		// resources are compared directly.
		if (!(xares instanceof XAResourceWrapper)) {
			return false;
		}

		boolean equal = resource.isSameRM(((XAResourceWrapper) xares).resource);

		if (logger.isLoggable(JeusMessage_TM4._6210_LEVEL)) {
			logger.logp(JeusMessage_TM4._6210_LEVEL, "XAResourceWrapper", "isSameRM", JeusMessage_TM4._6210, new Object[]{equal ? "" : "not ", xares});
		}

		return equal;
	}

	@Override
	public int prepare(Xid xid) throws XAException {
		return resource.prepare(xid);
	}

	@Override
	public final Xid[] recover(int flag) throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6211_LEVEL)) {
			logger.logp(JeusMessage_TM4._6211_LEVEL, "XAResourceWrapper", "recover", JeusMessage_TM4._6211, String.valueOf(flag));
		}
		Xid[] xids = resource.recover(flag);
		if (logger.isLoggable(JeusMessage_TM4._6212_LEVEL)) {
			logger.logp(JeusMessage_TM4._6212_LEVEL, "XAResourceWrapper", "recover", JeusMessage_TM4._6212, String.valueOf(xids.length));
		}
		// The Xids pass through unchanged; only their count is logged.
		return xids;
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		resource.rollback(xid);
	}

	@Override
	public final boolean setTransactionTimeout(int seconds) throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6213_LEVEL)) {
			logger.logp(JeusMessage_TM4._6213_LEVEL, "XAResourceWrapper", "setTransactionTimeout", JeusMessage_TM4._6213, String.valueOf(seconds));
		}
		// Returns whatever the delegate reports; false means it did not apply the timeout.
		boolean set = resource.setTransactionTimeout(seconds);
		if (logger.isLoggable(JeusMessage_TM4._6214_LEVEL)) {
			logger.logp(JeusMessage_TM4._6214_LEVEL, "XAResourceWrapper", "setTransactionTimeout", JeusMessage_TM4._6214, new Object[]{(set ? "" : "not "), String.valueOf(seconds)});
		}
		return set;
	}

	@Override
	public void start(Xid xid, int flags) throws XAException {
		if (logger.isLoggable(JeusMessage_TM4._6215_LEVEL)) {
			logger.logp(JeusMessage_TM4._6215_LEVEL, "XAResourceWrapper", "start", JeusMessage_TM4._6215, new Object[]{xid, String.valueOf(flags)});
		}

		// If the delegate's start throws, inTx and xid keep their previous values, so enforceEnd
		// never ends a branch that failed to start.
		resource.start(xid, flags);

		inTx = true;

		this.xid = xid;

		if (logger.isLoggable(JeusMessage_TM4._6216_LEVEL)) {
			logger.log(JeusMessage_TM4._6216_LEVEL, JeusMessage_TM4._6216, xid);
		}
		// logs up to 10 caller frames, skipping getStackTrace itself
		if (logger.isLoggable(JeusMessage_TM4._6219_LEVEL)) {
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			StringBuilder sb = new StringBuilder(128);
			// With 15 frames, max is 10 and frames 1 to 10 are logged. With 5 frames, max is 4 and
			// frames 1 to 4, the whole remaining stack, are logged.
			int max = (stackTraceElements.length > 10) ? 10 : stackTraceElements.length - 1;
			for(int i = 1 ; i <= max ; i++) {
				sb.append('\t').append(stackTraceElements[i]).append('\n');
			}
			logger.log(JeusMessage_TM4._6219_LEVEL, JeusMessage_TM4._6219, sb.toString());
		}
	}

	/**
	 * getDelegate(): gets the underlying XAResource.
	 *
	 * @return XAResource Object   The actual XAResource referenced by this object.
	 */
	public XAResource getDelegate() {
		// Returns the current delegate, which replaceXAResource may have swapped since
		// construction.
		return resource;
	}

	/**
	 * Returns whether a transaction branch was started on this resource and has not been ended yet.
	 * start() sets the flag after a successful start; end() clears it even if the end fails.
	 *
	 * @return boolean Is there any activity for this object or not?
	 */
	public final boolean inTx() {
		if (logger.isLoggable(JeusMessage_TM4._6217_LEVEL)) {
			logger.logp(JeusMessage_TM4._6217_LEVEL, "XAResourceWrapper", "inTx", JeusMessage_TM4._6217, inTx ? "" : "not ");
		}
		return inTx;
	}

	/**
	 * @return xid
	 */
	public Xid getXID() {
		if (logger.isLoggable(JeusMessage_TM4._6218_LEVEL)) {
			logger.logp(JeusMessage_TM4._6218_LEVEL, "XAResourceWrapper", "getXID", JeusMessage_TM4._6218, xid);
		}
		return xid;
	}

	@Override
	public String toString() {
		// Forwards to the delegate, so logs show the underlying resource rather than the wrapper.
		return resource.toString();
	}

	@Override
	public String getName() {
		// Null makes LocalResource.getName fall back to toString, which prints the delegate.
		return null;
	}

	/**
	 * @return the factory from which this {@link XAResource} was created.
	 */
	@Override
	public XAResourceFactory getXAResourceFactory() {
		return xaResourceFactory;
	}

	/**
	 * @param factory the xa resource factory used to create this {@link XAResource}
	 */
	@Override
	public void setXAResourceFactory(XAResourceFactory factory) {
		xaResourceFactory = factory;
	}

	@Override
	public void replaceXAResource(XAResource xaResource) {
		// Swaps the delegate without touching inTx or xid, so a following enforceEnd ends the
		// remembered Xid on the new delegate.
		this.resource = xaResource;
	}
}
