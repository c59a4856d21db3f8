/*
 * Identifies a global transaction by the issuing manager's TMInfo plus a long local id, optionally
 * linked to an external XID. Its byte form is the TMInfo bytes followed by eight ltid bytes:
 * setGTID parses that layout and the toBytes methods write it. Equality and hashing use only
 * tmInfo and ltid. The hash, byte form and string are cached, and str is cleared whenever the
 * bytes or the external XID change. The transient external XID is serialized by hand.
 */
package jeus.transaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.transaction.xa.Xid;

import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.util.XidToString;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM2;

public class GTID implements Serializable {
	static final long serialVersionUID = -5666009527101199151L;
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private TMInfo tmInfo;
	protected long ltid;

	private byte[] id;

	/**
	 * The value -1 means the hash has not been computed yet.
	 */
	private int hashCode = -1;
	private String str;
	private volatile boolean local;
	
	/**
	 * Set by activeTimeOut and read by the cleanup sweep; because it is transient, a deserialized
	 * copy starts false.
	 */
	private transient volatile boolean activeTimedOut;
	
	protected volatile boolean invalid;

	protected transient Xid externalXid;

	/**
	 * Byte count of the ltid long that follows the TMInfo bytes.
	 */
	private static final int SIZE_GTID_EXCEPT_TMINFO = 8;

	private static final byte DUMMY_BYTE = 0;

	private transient XidImpl xidFormat;

	public static final int MAX_GTID_SIZE = 24;

	/**
	 * Leaves tmInfo null, so equals, hashCode and toBytes need setGTID to be called first.
	 */
	public GTID(Xid xid) {
		if (logger.isLoggable(JeusMessage_TM2._4301_LEVEL))
			logger.logp(JeusMessage_TM2._4301_LEVEL, "GTID", "<init>", JeusMessage_TM2._4301);

		externalXid = xid;
	}

	public GTID(TMInfo tmServer, long ltid) {
		this(tmServer, ltid, null);
	}

	public GTID(TMInfo tmServer, long ltid, Xid xid) {
		this.tmInfo = tmServer;
		this.ltid = ltid;
		this.externalXid = xid;

		if (logger.isLoggable(JeusMessage_TM2._4303_LEVEL))
			logger.logp(JeusMessage_TM2._4303_LEVEL, "GTID", "<init>", JeusMessage_TM2._4303, this);
	}

	public GTID(TMInfo tmServer, long ltid, Xid xid, int serverStartTime) {
		// Copies the address and ports from the given TMInfo but replaces its start time with
		// serverStartTime.
		this.tmInfo = new TMInfo(tmServer.getIPAddress(), tmServer.getPort(), serverStartTime, tmServer.getVirtualPort());
		this.ltid = ltid;
		this.externalXid = xid;

		if (logger.isLoggable(JeusMessage_TM2._4303_LEVEL))
			logger.logp(JeusMessage_TM2._4303_LEVEL, "GTID", "<init>", JeusMessage_TM2._4303, this);
	}

	public GTID(byte[] id) {
		this(id, 0);
	}

	public GTID(byte[] id, int offset) {
		setGTID(id, offset);

		if (logger.isLoggable(JeusMessage_TM2._4304_LEVEL))
			logger.logp(JeusMessage_TM2._4304_LEVEL, "GTID", "<init>", JeusMessage_TM2._4304, this);
	}

	public void setGTID(byte[] id) {
		setGTID(id, 0);
	}

	protected void setGTID(byte[] id, int offset) {
		tmInfo = new TMInfo(id, offset);

		int tmInfoLength = tmInfo.getByteLength();

		// ltid is read directly after the TMInfo bytes, whose length TMInfo itself reports.
		ltid = ByteUtil.convertToLong(id, tmInfoLength + offset);

		int gtidByteLength = tmInfoLength + SIZE_GTID_EXCEPT_TMINFO;
		
		// An exact array with no offset is kept as is; otherwise only this GTID's bytes are copied
		// out, dropping any surrounding data.
		if (offset == 0 && id.length == gtidByteLength) {// original gtid
			this.id = id;
		} else {
			byte[] tid = new byte[gtidByteLength];
			System.arraycopy(id, offset, tid, 0, gtidByteLength);
			this.id = tid;
		}

		if (logger.isLoggable(JeusMessage_TM2._4305_LEVEL))
			logger.logp(JeusMessage_TM2._4305_LEVEL, "GTID", "setGTID", JeusMessage_TM2._4305, Utility.getDump(this.id, 0, gtidByteLength));

		str = null;
	}

	public TMInfo getTMInfo() {
		if (logger.isLoggable(JeusMessage_TM2._4306_LEVEL))
			logger.logp(JeusMessage_TM2._4306_LEVEL, "GTID", "getTMInfo", JeusMessage_TM2._4306, tmInfo);

		return tmInfo;
	}

	public final void setLocal() {
		if (logger.isLoggable(JeusMessage_TM2._4308_LEVEL))
			logger.logp(JeusMessage_TM2._4308_LEVEL, "GTID", "setLocal", JeusMessage_TM2._4308, this);
		this.local = true;
	}

	public final boolean isLocal() {
		return local;
	}

	public final byte[] getIPAddress() {
		return tmInfo.getIPAddress();
	}

	public final int getPort() {
		return tmInfo.getPort();
	}

	public long getLTID() {
		return ltid;
	}

	/**
	 * Also pushes the XID to the coordinator looked up for this GTID, and clears str so toString
	 * shows the new XID.
	 */
	public final void setExternalXid(Xid xid) {
		this.externalXid = xid;
		
		//notify to coordinator
		ThreadContexts.getCoordinator(this).setExternalXid(xid);

		str = null;
	}

	public final int getTime() {
		return tmInfo.getTime();
	}

	// ==============================
	// Object and Hashtable methods
	// ==============================
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof GTID) {
			GTID target = (GTID) obj;
			// The external XID and the local, invalid and timeout flags play no part in equality.
			return (tmInfo.equals(target.tmInfo) && target.ltid == ltid);
		} else
			return false;
	}

	public final int hashCode() {
		if (hashCode == -1) {
			// Masking keeps the low 31 bits of ltid. With ltid 0x100000005 and a TMInfo hash of
			// 10, the result is 15. If the sum itself is -1, it is recomputed on each call.
			hashCode = tmInfo.hashCode() + (int) (ltid & 0x7FFFFFFF);
		}

		return hashCode;
	}

	public final byte[] toBytes() {
		// Built lazily for GTIDs made from a TMInfo and an ltid; instances parsed from bytes
		// already hold id.
		if (id == null)
			id = toBytes(0);

		if (logger.isLoggable(JeusMessage_TM2._4315_LEVEL))
			logger.logp(JeusMessage_TM2._4315_LEVEL, "GTID", "toBytes", JeusMessage_TM2._4315, Utility.getDump(id));

		return id;
	}

	/**
	 * The first offset bytes of the result are left zero for the caller to fill.
	 */
	public final byte[] toBytes(int offset) {
		byte[] result = new byte[SIZE_GTID_EXCEPT_TMINFO + tmInfo.getByteLength() + offset];
		toBytes(result, offset);
		return result;
	}
	
	public int getByteLength() {
		return SIZE_GTID_EXCEPT_TMINFO + tmInfo.getByteLength();
	}

	/**
	 * Returns the index just past the written ltid, so callers can append more data after it.
	 */
	public int toBytes(byte[] result, int offset) {
		offset = tmInfo.toBytes( result, offset );
		ByteUtil.putLong(result, offset, ltid);
		offset += 8;
		return offset;
	}

	public String toString() {
		// Stays cached until setGTID, setExternalXid or invalidate clears it.
		if (str == null) {
			byte[] gtid = toBytes();
			String gtidString = "unknown";
			if (gtid != null && gtid.length > 0)
				gtidString = Utility.getDump(gtid, 0, gtid.length, "", "", true);

			if (externalXid == null)
				str = "[JEUS GTID=" + gtidString + "]";
			else
				str = "[JEUS GTID=" + gtidString + ", External XID=" + XidToString.getXidString(externalXid) + "]";
		}

		return str;
	}

	public final boolean isServer() {
		return tmInfo.isServer();
	}

	public final int getVPort() {
		return tmInfo.getVirtualPort();
	}

	public boolean isInvalid() {
		return invalid;
	}

	/**
	 * Drops the external XID as well, so later toString output no longer shows it.
	 */
	public void invalidate() {
		if (logger.isLoggable(JeusMessage_TM2._4316_LEVEL))
			logger.log(JeusMessage_TM2._4316_LEVEL, "invalidate GTID {0}.", this);

		this.invalid = true;
		this.externalXid = null;
		str = null;
	}

	public final Xid getExternalXid() {
		return externalXid;
	}

	public final boolean isSameGTID(TMInfo tmServer, IncompletedTx recoverTx) {
		return (tmServer.isGeneratedAtThisTM(this) && recoverTx.isSameLTID(this));
	}

	public final Xid getXidFormat() {
		if (xidFormat == null) {
			// Built once from this GTID's bytes and a branch qualifier made with a dummy byte,
			// then reused.
			xidFormat = new XidImpl(toBytes(), TMServer.makeBQ(this, DUMMY_BYTE));
		}
		
		return xidFormat;
	}

	/**
	 * Writes the transient external XID as a length-prefixed global id, a length-prefixed branch
	 * qualifier and the format id, or a single 0 when there is no XID.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		if (externalXid == null)
			s.writeInt(0);
		else {
			s.writeInt(externalXid.getGlobalTransactionId().length);
			s.write(externalXid.getGlobalTransactionId());
			s.writeInt(externalXid.getBranchQualifier().length);
			s.write(externalXid.getBranchQualifier());
			s.writeInt(externalXid.getFormatId());
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		int gtidLength = s.readInt();
		if (gtidLength != 0) {
			// Lengths outside the XID limits are rejected before any array is allocated.
			if (gtidLength < 0 || gtidLength > Xid.MAXGTRIDSIZE)
				throw new IOException();
			byte[] gtidBytes = new byte[gtidLength];
			s.readFully(gtidBytes);
			
			int bqLength = s.readInt();
			if (bqLength < 0 || bqLength > Xid.MAXBQUALSIZE)
				throw new IOException();
			byte[] bqBytes = new byte[bqLength];
			s.readFully(bqBytes);
			
			int format = s.readInt();
			
			externalXid = new XidImpl(gtidBytes, bqBytes, format);
		}
	}
	
	public void activeTimeOut() {
		activeTimedOut = true;
	}
	
	public boolean isActiveTimedOut() {
		return activeTimedOut;
	}
}
