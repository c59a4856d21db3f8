/*
 * Extends XAResource with a forced end, a name, and access to its factory and delegate, so
 * LocalResource can end any JeusXAResource before commit or rollback.
 */
package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.XAResourceFactory;

public interface JeusXAResource extends XAResource {

	/**
	 * method to forcibly do a endResource in the associated xaResource
	 *
	 * @throws XAException
	 */
	void enforceEnd() throws XAException;

	String getName();

	XAResourceFactory getXAResourceFactory();

	void setXAResourceFactory(XAResourceFactory factory);

	void replaceXAResource(XAResource xaResource);

}
