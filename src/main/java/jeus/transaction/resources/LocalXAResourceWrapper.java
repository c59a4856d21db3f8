/*
 * Base class for local-transaction resources that must look like a JeusXAResource without
 * supporting XA branch control. End, forget, getTransactionTimeout, isSameRM, prepare, recover and
 * start all throw JeusXAException, while setTransactionTimeout accepts any value. Subclasses
 * supply commit, rollback and enforceEnd.
 */
package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.XAResourceFactory;
import jeus.util.message.JeusMessage_TM2;

public abstract class LocalXAResourceWrapper implements JeusXAResource {
	/**
	 * Not supported for local resources.
	 * 
	 * @param xid
	 * @param flags
	 * @throws XAException
	 *             always.
	 */
	@Override
	public final void end(Xid xid, int flags) throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4231);
	}

	@Override
	public final void forget(Xid xid) throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4232);
	}

	@Override
	public final int getTransactionTimeout() throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4233);
	}

	@Override
	public final boolean isSameRM(XAResource xares) throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4234);
	}

	@Override
	public final int prepare(Xid xid) throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4235);
	}

	@Override
	public final Xid[]
	recover(int flag) throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4236);
	}

	@Override
	public final boolean
	setTransactionTimeout(int seconds) throws XAException {
		// Reports success without storing seconds, so callers that set a timeout do not fail on
		// local resources.
		return true;
	}

	@Override
	public
	void start(Xid xid, int flags) throws XAException {
		throw new JeusXAException(JeusMessage_TM2._4237);
	}

	@Override
	public abstract void enforceEnd();

	@Override
	public String getName() {
		// Null lets LocalResource.getName fall back to the resource's toString.
		return null;
	}

	@Override
	public XAResourceFactory getXAResourceFactory() {
		return null;
	}

	@Override
	public void setXAResourceFactory(XAResourceFactory factory) {
		// do nothing
	}

	@Override
	public void replaceXAResource(XAResource xaresource) {
		// do nothing
	}
}
