/*
 * Holds what the transaction manager keeps about one transaction left unfinished: its identity
 * (ltid plus time), an optional external Xid, a decision byte, the last status and the child
 * branch Xids still pending. Child Xids live in two lists: childXids is serialized with the
 * object, while runtimeChildXids is transient and is recreated empty by readObject. equals accepts
 * another IncompletedTx, a Long ltid or an Xid, so a collection of these can be searched by any of
 * the three keys. getIncompletedTransactionInfo merges both child lists into an
 * IncompletedTransactionInfo view.
 */
package jeus.transaction.logging;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.XidImpl;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.IncompletedTransactionInfoImpl;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.util.XidToString;

public final class IncompletedTx implements Serializable {
	static final long serialVersionUID = 5174483528099738417L;

	private final long ltid;
	private final int time;
	private Xid externalXid;
	private byte decision;
	private final long createTime;
	
	/**
	 * Each entry pairs a child Xid with its ReferenceInfo; copy-on-write lets
	 * getIncompletedTransactionInfo iterate a snapshot while other threads add or remove entries.
	 */
	private final CopyOnWriteArrayList<XidInfo> childXids = new CopyOnWriteArrayList<XidInfo>();
	
	private final boolean isRecovered;
	private final GTID gtid;

	private final ResourceImpl otsResource;
	private final int lastStatus;

	/**
	 * Not serialized; field initializers do not run on deserialization, so readObject must rebuild
	 * it.
	 */
	private transient CopyOnWriteArrayList<Xid> runtimeChildXids = new CopyOnWriteArrayList<Xid>();
	private final List<TMInfo> failedSubCoordinators;

	/**
	 * Transient, so a deserialized instance has a null handback until setHandback is called.
	 */
	private transient Object handback;

	public IncompletedTx() {
		// Defaults: ltid 0, time 0, decision -1, last status STATUS_PREPARED, and a GTID built by
		// the main constructor.
		this(0L, 0, 0L, null, null, null, null, false, (byte) -1, Status.STATUS_PREPARED, null);
	}
	
	public IncompletedTx(long ltid, int time) {
		this(ltid, time, 0L, null, null, null, null, false, (byte) -1, Status.STATUS_UNKNOWN, null);
	}

	public IncompletedTx(long ltid, int time, long createTime, GTID gtid,
			Xid xid, Object handback, ResourceImpl rsc, boolean isRecovered,
			byte decision, int lastStatus, List<TMInfo> failedSubCoordinators) {
		this.ltid = ltid;
		this.time = time;
		this.createTime = createTime;

		// With no GTID supplied, one is built from this server's TMInfo, the ltid, the xid and the
		// time, so gtid is never null after construction.
		if (gtid == null)
			gtid = new GTID(TMServer.getTMInfo(), ltid, xid, time);

		this.gtid = gtid;
		if (xid != null) {
			// The caller's Xid is wrapped in an XidImpl rather than stored as given.
			externalXid = new XidImpl(xid);
		}

		this.handback = handback;
		otsResource = rsc;
		this.isRecovered = isRecovered;
		this.decision = decision;
		this.lastStatus = lastStatus;
		this.failedSubCoordinators = failedSubCoordinators;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Without this line runtimeChildXids would be null after deserialization, and
		// addRuntimeChildXid or isChildsEmpty would throw NullPointerException.
		runtimeChildXids = new CopyOnWriteArrayList<Xid>();
	}

	public GTID getGTID() {
		return gtid;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj instanceof IncompletedTx) {
			IncompletedTx tx = (IncompletedTx) obj;

			// Two instances match on ltid and time alone; for example ltid 42 with time 7 equals
			// any other with ltid 42 and time 7, whatever their Xids or children.
			return (tx.ltid == ltid && tx.time == time);
		}
		// otherwise compare by ltid (a Long) or by the external Xid
		else if (obj instanceof java.lang.Long)
			return (ltid == ((Long) obj).longValue());

		else// external Xid type
		{
			if (obj instanceof Xid) {
				// An Xid argument matches only when an external Xid exists and format id, global
				// transaction id and branch qualifier are all equal byte for byte.
				return (externalXid != null && isTheSameXid(externalXid, (Xid) obj));
			} else
				return false;
		}
	}

	private static boolean isTheSameXid(Xid externalXid, Xid xid) {
		return (isTheSameByteArray(externalXid.getGlobalTransactionId(), xid
				.getGlobalTransactionId())
				&& isTheSameByteArray(externalXid.getBranchQualifier(), xid
						.getBranchQualifier()) && externalXid.getFormatId() == xid
				.getFormatId());
	}

	private static boolean isTheSameByteArray(byte[] gtid, byte[] targetGtid) {
		if (gtid.length != targetGtid.length)
			return false;

		for (int i = 0; i < targetGtid.length; i++)
			if (gtid[i] != targetGtid[i])
				return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Uses the low 32 bits of ltid, so equal ltid always gives equal hash; for example ltid
		// 0x100000005 hashes to 5.
		return (int) ltid;
	}

	public final Xid getExternalXid() {
		return externalXid;
	}

	public final void setGlobalDecision(byte decision) {
		this.decision = decision;
	}

	public final byte getDecision() {
		return decision;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	@Override
	public final String toString() {
		// Formats as "ltid:time:createTime", with the external Xid string placed after ltid when
		// one is present.
		if (externalXid == null)
			return String.valueOf(ltid) + ":" + time + ":" + createTime;
		else
			return String.valueOf(ltid) + ":"
					+ XidToString.getXidString(externalXid) + ":" + time + ":"
					+ createTime;
	}

	public final long getLTID() {
		return ltid;
	}

	public final Object getHandback() {
		return handback;
	}

	public final boolean isSameLTID(GTID gtid) {
		// Same time and ltid rule as equals, applied to a GTID.
		return (ltid == gtid.getLTID() && time == gtid.getTime());
	}

	public final void addChildXid(Xid xid, ReferenceInfo info) {
		childXids.add(new XidInfo(xid, info));
	}

	public final void removeChildXid(Xid xid, ReferenceInfo info) {
		// Every entry whose Xid matches by format id and both byte arrays is removed, whatever
		// ReferenceInfo it carries.
		childXids.removeIf(child -> isTheSameXid(child.getXid(), xid));
	}

	public final int getTime() {
		return time;
	}

	public final List getChildXids() {
		return childXids;
	}

	public final boolean isRecovered() {
		return isRecovered;
	}

	public void setHandback(Object handback) {
		this.handback = handback;
	}

	public ResourceImpl getResource() {
		return otsResource;
	}

	public IncompletedTransactionInfo getIncompletedTransactionInfo() {
		IncompletedTransactionInfoImpl incompletedTxInfo = null;
		// -- set current status and lastStatus
		// -- set XidInfo to xids;
		GTID gtid = getGTID();
		if (gtid != null) {
			// The info's own Xid wraps the GTID bytes as global transaction id, with an empty
			// branch qualifier and the JEUS-specific format id.
			incompletedTxInfo = new IncompletedTransactionInfoImpl(new XidImpl(
					gtid.toBytes(), new byte[0], IncompletedTransactionInfo.JEUS_SPECIFIC_INCOMPLETED_FORMAT_XID));
			TMInfo tminfo = gtid.getTMInfo();

			if (tminfo != null) {
				incompletedTxInfo.setCoordinator(tminfo.getIPString() + ":"
						+ tminfo.getPort());
			}
			// The external Xid is read from the GTID, not from this object's externalXid field.
			Xid externalXid = gtid.getExternalXid();
			if (externalXid != null) {
				incompletedTxInfo.setExternalXid(new XidImpl(externalXid));
			}
			// Timeout and elapsed time are reported as -1.
			incompletedTxInfo
					.setTimeout(-1L);
			incompletedTxInfo
					.setElapseSinceBegin(-1L);
			incompletedTxInfo.setStatus(TxStatus.getState(getLastStatus()));

			List childXidInfos = getChildXids();
			Vector<Xid> childXids = new Vector<Xid>();
			Iterator iter = childXidInfos.iterator();
			Object xidInfo = null;

			while (iter.hasNext()) {
				xidInfo = iter.next();
				// Entries that are not XidInfo, or that hold a null Xid, are skipped; the others
				// are copied into XidImpl, while runtime Xids are added as they are.
				if (xidInfo instanceof XidInfo) {
					XidInfo info = (XidInfo) xidInfo;
					Xid xid = info.getXid();
					if (xid != null)
						childXids.add(new XidImpl(xid));
				}
			}

			// add local recorded top level child XIDs. : the whole childXIDs is
			// runtimeChildXids + childXids
			childXids.addAll(runtimeChildXids);

			// When both lists are empty, no child Xid array is set on the info.
			if (!childXids.isEmpty()) {
				incompletedTxInfo.setChildXids(childXids
						.toArray(new Xid[childXids.size()]));
			}

			// -- set decision
			incompletedTxInfo.setDecision(TxStatus.getState(getDecision()));
			return incompletedTxInfo;
		}
		return null;
	}

	public void addRuntimeChildXid(Xid xid) {
		if (xid != null) {
			runtimeChildXids.add(xid);
		}
	}

	public void removeRuntimeChildXid(Xid xid) {
		if (xid != null) {
			runtimeChildXids.removeIf(child -> isTheSameXid(child, xid));
		}
	}

	public boolean isChildsEmpty() {
		// True only when neither the serialized list nor the runtime list has any Xid.
		return (childXids.isEmpty() && runtimeChildXids.isEmpty());
	}

	public boolean hasFailedSubCoordinators() {
		// A null list counts as having no failed sub coordinators.
		return (failedSubCoordinators != null && !failedSubCoordinators.isEmpty());
	}

	public boolean removeFailedSubCoordinator(TMInfo tmInfo) {
		// Removes one matching TMInfo; returns false when the list or the argument is null, or
		// nothing matched.
		return (failedSubCoordinators != null && tmInfo != null && failedSubCoordinators
				.remove(tmInfo));
	}
}
