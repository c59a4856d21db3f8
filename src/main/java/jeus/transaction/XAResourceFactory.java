package jeus.transaction;

import java.io.Serializable;

import javax.transaction.xa.XAResource;

/**
 * Gives the XAResource of a resource manager, e.g. for recovery. Written to the transaction log, so it must be
 * serializable.
 */
public interface XAResourceFactory extends Serializable {
	XAResource getXAResource() throws Exception;

	/** Releases an XAResource obtained from getXAResource(); must not throw. */
	void close(XAResource xaResource);
}
