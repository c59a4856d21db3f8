/*
 * Holds a format id, a global transaction id and a branch qualifier as an Xid that can be
 * serialized. equals and hashCode work on the array contents, so two instances built from equal
 * bytes match as map keys, and one also equals any other Xid with the same three values.
 */
package jeus.transaction;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

import jeus.transaction.util.XidToString;

/**
 * Serializable value Xid. The default format id (9736) marks the xids made by this transaction manager.
 */
public class XidImpl implements Xid, Serializable {
	private static final long serialVersionUID = 2906347911574626195L;

	public static final int DEFAULT_FORMAT_ID = 9736;

	private int formatId;
	private byte[] gtrid;
	private byte[] bq;

	/**
	 * Fields stay 0 and null until setXid is called.
	 */
	protected XidImpl() {
	}

	public XidImpl(byte[] gtrid, byte[] bq) {
		this(gtrid, bq, DEFAULT_FORMAT_ID);
	}

	/**
	 * The two arrays are stored as given, not copied, and the getters return them directly.
	 * Changing a caller's array after construction changes this Xid's equality and hash.
	 */
	public XidImpl(byte[] gtrid, byte[] bq, int formatId) {
		setXid(gtrid, bq, formatId);
	}

	public XidImpl(Xid xid) {
		// Clones the arrays of the given Xid, so later changes to that Xid's arrays do not reach
		// this one.
		this(xid.getGlobalTransactionId().clone(), xid.getBranchQualifier().clone(), xid.getFormatId());
	}

	/**
	 * Splits one raw id: the first gtridLength bytes are the global transaction id, the rest the branch qualifier.
	 */
	public XidImpl(byte[] raw, int gtridLength, int formatId) {
		// For example, a raw array of 10 bytes with gtridLength 4 gives a gtrid of bytes 0 to 3
		// and a bq of bytes 4 to 9. gtridLength must be between 0 and raw.length, otherwise one of
		// the copies throws.
		this(Arrays.copyOfRange(raw, 0, gtridLength), Arrays.copyOfRange(raw, gtridLength, raw.length), formatId);
	}

	protected void setXid(byte[] gtrid, byte[] bq, int formatId) {
		this.gtrid = gtrid;
		this.bq = bq;
		this.formatId = formatId;
	}

	public int getFormatId() {
		return formatId;
	}

	public byte[] getGlobalTransactionId() {
		return gtrid;
	}

	public byte[] getBranchQualifier() {
		return bq;
	}

	public int hashCode() {
		return (formatId * 31 + Arrays.hashCode(gtrid)) * 31 + Arrays.hashCode(bq);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof Xid))
			return false;

		Xid xid = (Xid) obj;
		return formatId == xid.getFormatId() && Arrays.equals(gtrid, xid.getGlobalTransactionId())
				&& Arrays.equals(bq, xid.getBranchQualifier());
	}

	public String toString() {
		return XidToString.getXidString(this);
	}
}
