/*
 * Lets the transaction manager run with logging turned off: every record and recovery method
 * returns at once with no effect. start returns false, lookups of a single incomplete transaction
 * return null, and array queries return a new zero-length array on each call, so callers can
 * iterate them without null checks. Because nothing is stored, hasIncompletedTx and inRecovery
 * always report false.
 */
package jeus.transaction.logging;

import java.util.List;
import java.util.Map;

import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.sub.SubCoordinator;

import org.objectweb.howl.log.xa.XACommittingTx;

/**
 * A LogManager that records nothing and returns empty or default values.
 */
public final class NullLogManager extends LogManager {
	@Override
	public final boolean start(long startTime) {
		// False is returned since no log is opened.
		return false;
	}

	@Override
	public final void close() {
	}

	@Override
	public final void logXAResourceReference(String exportName, XAResourceFactory ref) {
	}

	@Override
	public final void logCommit(long ltid, Xid externalXid, ResourceImpl otsResource) {
	}

	@Override
	public final void logDone(long ltid) {
	}
	
	@Override
	public void logXaDone(XACommittingTx tx) {
	}

	@Override
	public final byte getDecisionForIncompletedTx(long ltid, int time) {
		// With no stored decisions, every transaction is reported as prepare-success.
		return LOG_TYPE_PREPARE_SUCCESS;
	}

	@Override
	public final void addIncompletedTX(long ltid, int time, long createtime, Xid xid,
			ResourceImpl otsResource, List<Xid> indoubtXids, List<TMInfo> failedSubCoordinators) {
	}

	@Override
	public final void setGlobalDecisionForIncompletedTransaction(Xid xid, boolean commit) {
	}

	@Override
	public IncompletedTx getIncompletedExternalTx(Xid xid) {
		return null;
	}

	@Override
	public IncompletedTx getIncompletedTx(GTID gtid) {
		return null;
	}

	@Override
	public ResourceImpl[] getIncompletedOtsResources() {
		// A new empty array on each call; callers can loop over it without a null check.
		return new ResourceImpl[0];
	}

	@Override
	public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc) {
		return null;
	}

	@Override
	public final Map resyncXAResources(Map dslist) {
		// Unlike the array queries, this returns null, so callers must handle a null map.
		return null;
	}

	@Override
	public final void doRecover() {
	}

	@Override
	public final boolean hasIncompletedTx() {
		return false;
	}

	/**
	 * this Xid[] is a one of getChildXids() of the incompleteTX.
	 */
	@Override
	public final Xid[] getIncompleteExternalXids() {
		return new Xid[0];
	}

	@Override
	public final void forgetIncompleteTx(Xid xid) {
	}

	@Override
	public void forgetIncompleteTxForSubXids(Xid xid) throws TMException {
	}

	@Override
	public final ReferenceInfo[] getRecoveredXAResourceInfo() {
		return new ReferenceInfo[0];
	}

	@Override
	public final ReferenceInfo[] getCurrentXAResourceInfo() {
		return new ReferenceInfo[0];
	}

	@Override
	public boolean inRecovery() {
		return false;
	}

	@Override
	public final IncompletedTx[] getAllIncompletedTx() {
		return new IncompletedTx[0];
	}

	@Override
	public void removeRecoveredReferenceInfo(ReferenceInfo referenceInfo) {
	}
	
	/**
	 * An extra overload with a shutdown flag; it is not part of LogManager and also does nothing.
	 */
	public final void removeRecoveredReferenceInfo(ReferenceInfo info, boolean shutdownResource) {
	}

	@Override
	public final void addIncompletedSubTX(SubCoordinator coord) {
	}

	@Override
	public final Xid[] getSubXids(TMInfo socketID) {
		return new Xid[0];
	}

	@Override
	public final void setGlobalDecisionForSubXids(Xid xid, boolean commit) {
	}

	@Override
	public final void removeIncompleteSubTx(SubCoordinator coord) {
	}

	@Override
	public void removeIncompletedTx(IncompletedTx tx) {
	}

	@Override
	public boolean completeRecoveredSubCoordinator(GTID gtid, boolean commit)
			throws TMException {
		// False for every GTID, as no sub coordinator is ever recorded.
		return false;
	}

	@Override
	public void waitForRecovery() {
	}
}
