/*
 * Defines the contract of the transaction log: a start and close lifecycle, records of commit
 * decisions and completion, bookkeeping for transactions still incomplete after a restart, and
 * recovery of XA resources and sub coordinators. Subclasses supply the storage; NullLogManager
 * fulfils the contract by recording nothing.
 */
package jeus.transaction.logging;

import java.util.List;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.sub.SubCoordinator;

import org.objectweb.howl.log.xa.XACommittingTx;

public abstract class LogManager {
	/**
	 * Byte codes for log record types; decisions from getDecisionForIncompletedTx use the same
	 * byte type, and NullLogManager answers LOG_TYPE_PREPARE_SUCCESS.
	 */
	public static final byte LOG_TYPE_PREPARE_SUCCESS = 0x00;
	public static final byte LOG_TYPE_DONE = 0x01;
	public static final byte LOG_TYPE_PREPARE_SUCCESS_EXTERNAL = 0x03;

	abstract public boolean start(long startTime) throws TMException;

	abstract public void close() throws TMException;

	abstract public void logXAResourceReference(String exportName, XAResourceFactory ref)
			throws TMException;

	abstract public void logCommit(long ltid, Xid externalXid,
			ResourceImpl otsResource) throws TMException;

	abstract public void logDone(long ltid) throws TMException;
	
	abstract public void logXaDone(XACommittingTx tx);

	// Objects for incomplete transactions.

	abstract public byte getDecisionForIncompletedTx(long ltid, int time);

	/**
	 * Registers an in-doubt transaction together with its in-doubt child Xids and the sub
	 * coordinators whose recovery failed, matching the fields IncompletedTx keeps.
	 */
	abstract public void addIncompletedTX(long ltid, int time, long createtime,
			Xid xid, ResourceImpl otsResource, List<Xid> indoubtXids,
			List<TMInfo> failedSubCoordinators) throws TMException;

	abstract public void setGlobalDecisionForIncompletedTransaction(Xid xid,
			boolean commit) throws TMException, XAException;

	/**
	 * Incomplete transactions can be looked up by external Xid, by GTID or by OTS resource;
	 * NullLogManager returns null for each.
	 */
	abstract public IncompletedTx getIncompletedExternalTx(Xid xid);

	abstract public IncompletedTx getIncompletedTx(GTID gtid);

	abstract public ResourceImpl[] getIncompletedOtsResources();

	abstract public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc);

	abstract public Map resyncXAResources(Map dslist);

	abstract public void doRecover();

	abstract public boolean hasIncompletedTx();

	/**
	 * this Xid[] is a one of getChildXids() of the incompleteTX.
	 */
	abstract public Xid[] getIncompleteExternalXids();

	abstract public void forgetIncompleteTx(Xid xid) throws TMException;

	abstract public void forgetIncompleteTxForSubXids(Xid xid) throws TMException;

	abstract public ReferenceInfo[] getRecoveredXAResourceInfo();

	abstract public ReferenceInfo[] getCurrentXAResourceInfo();

	abstract public boolean inRecovery();

	abstract public IncompletedTx[] getAllIncompletedTx();

	abstract public void removeRecoveredReferenceInfo(ReferenceInfo info);

	/**
	 * Add a known Sub Coordinator to the list of Sub Coordinators which have
	 * failed recovery.
	 * 
	 * @param coord the sub coordinator
	 */
	abstract public void addIncompletedSubTX(SubCoordinator coord);

	/**
	 * Sub-coordinator Xids are keyed by the TMInfo of the remote transaction manager.
	 */
	abstract public Xid[] getSubXids(TMInfo socketID) throws TMException;

	abstract public void setGlobalDecisionForSubXids(Xid xid, boolean commit)
			throws TMException;

	abstract public void removeIncompleteSubTx(SubCoordinator coord);

	abstract public void removeIncompletedTx(IncompletedTx tx);
	
	/**
	 * Reports through its boolean whether a recovered sub coordinator was completed with the given
	 * commit or rollback decision.
	 */
	public abstract boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit) throws TMException;

	/**
	 * Blocks the caller until recovery finishes; how long depends on the subclass.
	 */
	public abstract void waitForRecovery();

}
