package jeus.transaction.ots;

import java.util.Arrays;

import jeus.util.logging.Utility;

import org.omg.CosTransactions.otid_t;

/**
 * The identity of an OTS transaction: a value wrapper around an otid_t. Two GlobalTIDs (or a GlobalTID and an
 * otid_t) are equal when formatID, bqual_length and the tid bytes are equal.
 */
public final class GlobalTID {
	private final otid_t realTID;
	private final int hash;
	private final String name;

	public GlobalTID(otid_t otid) {
		this.realTID = otid;
		this.hash = 31 * (31 * otid.formatID + otid.bqual_length) + Arrays.hashCode(otid.tid);
		byte[] tid = otid.tid == null ? new byte[0] : otid.tid;
		this.name = Integer.toHexString(otid.formatID) + "_" + otid.bqual_length + "_"
				+ Utility.getDump(tid, 0, tid.length, "", "", true);
	}

	public otid_t getRealTID() {
		return realTID;
	}

	public boolean equals(Object other) {
		otid_t otid;
		if (other instanceof GlobalTID) {
			otid = ((GlobalTID) other).realTID;
		} else if (other instanceof otid_t) {
			otid = (otid_t) other;
		} else {
			return false;
		}
		return realTID.formatID == otid.formatID && realTID.bqual_length == otid.bqual_length
				&& Arrays.equals(realTID.tid, otid.tid);
	}

	public int hashCode() {
		return hash;
	}

	/** The transaction name: formatID (hex), bqual_length and the tid bytes (hex). */
	public String toString() {
		return name;
	}
}
