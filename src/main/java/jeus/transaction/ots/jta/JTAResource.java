/*
 * Adapts a CORBA CosTransactions Resource to the XAResource interface so an XA-driven transaction
 * manager can run completion against it. Each of prepare, commit, rollback and forget forwards to
 * the matching remote operation. Any Throwable it raises is turned into an XAException carrying an
 * XA error code, logged and rethrown. For commit, rollback and forget, an INV_OBJREF or
 * OBJECT_NOT_EXIST from the remote side is logged and swallowed, so the call returns normally.
 * start, end, recover and the timeout methods do nothing or return fixed values.
 */
package jeus.transaction.ots.jta;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CORBA.TRANSIENT;
import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.Vote;

public class JTAResource implements javax.transaction.xa.XAResource {
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");
    /**
     * The wrapped remote resource; every XA call is forwarded to it, and isSameRM compares it by
     * CORBA equivalence.
     */
    private org.omg.CosTransactions.Resource resource;

    public JTAResource(org.omg.CosTransactions.Resource resource) {
	this.resource = resource;
    }

    /**
     * The xid is not passed to the remote resource and is used only in log messages; the returned
     * Vote is mapped back to an XA result code.
     */
    public int prepare(Xid xid) throws XAException {
	Vote voteValue;
	try {
	    voteValue = resource.prepare();
	}
	catch (Throwable e) {
	    XAException xae = new XAException(e.getMessage());
	    if (e instanceof HeuristicHazard) {
		xae.errorCode = XAException.XA_HEURHAZ;
	    }
	    else if (e instanceof HeuristicMixed) {
		xae.errorCode = XAException.XA_HEURMIX;
	    }
	    else if (e instanceof COMM_FAILURE || e instanceof TRANSIENT) {
		xae.errorCode = XAException.XAER_RMFAIL;
	    }
	    else {
		xae.errorCode = XAException.XAER_RMERR;
	    }
	    if (logger.isLoggable(JeusMessage_OTS0._1320_LEVEL)) {
		logger.logp(JeusMessage_OTS0._1320_LEVEL, JTAResource.class.getSimpleName(),
			"prepare", JeusMessage_OTS0._1320, new String[] {
			xid.toString(), resource.toString() }, e);
	    }
	    throw xae;
	}
	switch (voteValue.value()) {
	case Vote._VoteCommit:
	    return XAResource.XA_OK;
	case Vote._VoteRollback:
	    // A rollback vote has no XA return code, so it is reported by throwing XA_RBROLLBACK.
	    throw new XAException(XAException.XA_RBROLLBACK);
	case Vote._VoteReadOnly:
	    return XAResource.XA_RDONLY;
	default:
	    // A Vote value outside the three known ones is reported as a protocol rollback,
	    // XA_RBPROTO.
	    XAException xae = new XAException(voteValue.value() + "is unknown");
	    xae.errorCode = XAException.XA_RBPROTO;
	    throw xae;
	}
    }

    /**
     * When onePhase is true, commit_one_phase is called, which under XA needs no earlier prepare;
     * when false, plain commit is called on an already prepared resource.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
	try {
	    if (onePhase)
		resource.commit_one_phase();
	    else
		resource.commit();
	}
	catch (Throwable e) {
	    XAException xae = new XAException(e.getMessage());
	    if (e instanceof HeuristicHazard) {
		xae.errorCode = XAException.XA_HEURHAZ;
	    }
	    else if (e instanceof HeuristicMixed) {
		xae.errorCode = XAException.XA_HEURMIX;
	    }
	    else if (e instanceof HeuristicCommit) {
		xae.errorCode = XAException.XA_HEURCOM;
	    }
	    else if (e instanceof HeuristicRollback) {
		xae.errorCode = XAException.XA_HEURRB;
	    }
	    else if (e instanceof NotPrepared) {
		xae.errorCode = XAException.XAER_PROTO;
	    }
	    else if (e instanceof INV_OBJREF || e instanceof OBJECT_NOT_EXIST) {
				if (logger.isLoggable(JeusMessage_OTS0._1324_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1324_LEVEL, JTAResource.class
							.getSimpleName(), "commit", JeusMessage_OTS0._1324, new String[] {
							xid.toString(), resource.toString() }, e);
				}
				return;
			}
	    else {
				xae.errorCode = XAException.XAER_RMERR;
			}
	    if (logger.isLoggable(JeusMessage_OTS0._1321_LEVEL)) {
		logger.logp(JeusMessage_OTS0._1321_LEVEL, JTAResource.class.getSimpleName(),
			"commit", JeusMessage_OTS0._1321, new String[] {
			xid.toString(), resource.toString() }, e);
	    }
	    throw xae;
	}
    }

    public void rollback(Xid xid) throws XAException {
	try {
	    resource.rollback();
	}
	catch (Throwable e) {
	    XAException xae = new XAException(e.getMessage());
	    // TRANSACTION_ROLLEDBACK leaves errorCode at the XAException default, but the exception is
	    // still logged and thrown.
	    if (e instanceof TRANSACTION_ROLLEDBACK)
		; 
	    else if (e instanceof HeuristicCommit) {
		xae.errorCode = XAException.XA_HEURCOM;
	    }
	    else if (e instanceof HeuristicRollback) {
		xae.errorCode = XAException.XA_HEURRB;
	    }
	    else if (e instanceof HeuristicHazard) {
		xae.errorCode = XAException.XA_HEURHAZ;
	    }
	    else if (e instanceof HeuristicMixed) {
		xae.errorCode = XAException.XA_HEURMIX;
	    }
	    else if (e instanceof INV_OBJREF || e instanceof OBJECT_NOT_EXIST) {
				if (logger.isLoggable(JeusMessage_OTS0._1325_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1325_LEVEL, JTAResource.class
							.getSimpleName(), "rollback", JeusMessage_OTS0._1325, new String[] {
							xid.toString(), resource.toString() }, e);
				}
				return;
			} else {
				xae.errorCode = XAException.XAER_RMERR;
			}

	    if (logger.isLoggable(JeusMessage_OTS0._1322_LEVEL)) {
		logger.logp(JeusMessage_OTS0._1322_LEVEL, JTAResource.class.getSimpleName(),
			"rollback", JeusMessage_OTS0._1322, new String[] {
			xid.toString(), resource.toString() }, e);
	    }
	    throw xae;
	}
    }
    
    public void forget(Xid xid) throws XAException {
	try {
	    	resource.forget();
	}
	catch (Throwable e) {
	    	XAException xae = new XAException(e.getMessage());
	    	// forget checks for no heuristic exceptions. Only a vanished object is tolerated,
	    	// communication failures map to XAER_RMFAIL and everything else maps to XAER_RMERR.
	    	if (e instanceof INV_OBJREF || e instanceof OBJECT_NOT_EXIST) {
				if (logger.isLoggable(JeusMessage_OTS0._1326_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1326_LEVEL, JTAResource.class
							.getSimpleName(), "forget", JeusMessage_OTS0._1326, new String[] {
							xid.toString(), resource.toString() }, e);
				}
				return;
			} else if (e instanceof COMM_FAILURE || e instanceof TRANSIENT) {
				xae.errorCode = XAException.XAER_RMFAIL;
			} else {
				xae.errorCode = XAException.XAER_RMERR;
			}
	    	if (logger.isLoggable(JeusMessage_OTS0._1323_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1323_LEVEL, JTAResource.class.getSimpleName(),
						"forget", JeusMessage_OTS0._1323, new String[] { xid.toString(),
						resource.toString() }, e);
			}
	    	throw xae;
		}
   }

    /**
     * Two wrappers share a resource manager only if both are JTAResource instances whose remote
     * objects are equivalent by CORBA _is_equivalent; any other XAResource type gives false.
     */
    public boolean isSameRM(XAResource xares) throws XAException {
	if (xares instanceof JTAResource) {
	    JTAResource res = (JTAResource) xares;
	    return resource._is_equivalent(res.getRealResource());
	}
	return false;
    }

    /**
     * Branch association is not forwarded to the remote resource, so start and end have no effect.
     */
    public void start(Xid xid, int i) throws XAException {
    }

    public void end(Xid xid, int i) throws XAException {
    }

    /**
     * No in-doubt branches are reported; recovery always returns an empty array.
     */
    public Xid[] recover(int i) throws XAException {
	return new Xid[0];
    }

    /**
     * Timeouts are not supported: this always returns 0 and setTransactionTimeout always returns
     * false.
     */
    public int getTransactionTimeout() throws XAException {
	return 0;
    }

    public boolean setTransactionTimeout(int i) throws XAException {
	return false;
    }

    /**
     * Exposes the wrapped resource as a CORBA Object so that isSameRM can compare another
     * wrapper's remote reference.
     */
    public org.omg.CORBA.Object getRealResource() {
	return resource;
    }
}
