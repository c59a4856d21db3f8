package jeus.transaction.external;

import java.util.Arrays;

import jeus.transaction.XidImpl;
import jeus.util.ByteUtil;

/**
 * The TmaxXid implements a XID as required by Tmax.
 * @see javax.transaction.xa.Xid
 */
public final class TmaxXid extends XidImpl {
  /** Hash-code */
  private transient int hashcode;

  /** To cache toString */
  private transient String cachedString;

  /** Format id of Tmax */
  private static final int TMAX_FORMAT_ID = 1;

  /** The original byte array passed from Tmax */
  private final byte[] xid;

  /**
   * Constructs XID with the specified xid bytes.
   */
  public TmaxXid(byte[] xid) {
    super(xid, 8, TMAX_FORMAT_ID);
    this.xid = xid;
    hashcode = ByteUtil.getHashCode(getGlobalTransactionId());
  }

  @Override
  public final int hashCode() {
    int h = hashcode;
    if (h == 0) {
      h = ByteUtil.getHashCode(getGlobalTransactionId());
      hashcode = h;
    }

    return h;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj instanceof TmaxXid) {
      return Arrays.equals(getGlobalTransactionId(), ((TmaxXid) obj).getGlobalTransactionId());
    }

    return false;
  }

  @Override
  public final String toString() {
    if (cachedString == null) {
      int i = xid[4] & 0x00FF;
      i = (i << 8) + (xid[5] & 0x00FF);
      i = (i << 8) + (xid[6] & 0x00FF);
      i = (i << 8) + (xid[7] & 0x00FF);
      cachedString = "(" + i + ")";
    }

    return cachedString;
  }

  /**
   * Returns the original byte array.
   */
  public final byte[] getOriginalByteArray() {
    return xid;
  }
}
