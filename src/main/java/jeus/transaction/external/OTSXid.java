package jeus.transaction.external;

import jeus.transaction.XidImpl;
import jeus.util.ByteUtil;

import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.otid_t;

/**
 * The OTSXid implements a XID as specified by the Object Transaction Service. 
 * Included as a member is the PropagationContext which allows access to the 
 * Resource reference.
 * 
 * @see org.omg.CosTransactions.Resource
 * @see javax.transaction.xa.Xid
 * 
 */
public final class OTSXid extends XidImpl {
  /**
   * Serving Transaction Context.
   */
  private final PropagationContext ctx;

  /**
   * Constructs XID with the specified PropagationContext.
   */
  public OTSXid(PropagationContext ctx) {
    otid_t otid = ctx.current.otid;

    int formatId = otid.formatID;
    byte[] gtid = new byte[otid.tid.length - otid.bqual_length];
    System.arraycopy(otid.tid, 0, gtid, 0, gtid.length);

    byte[] bq = new byte[otid.bqual_length];
    System.arraycopy(otid.tid, gtid.length, bq, 0, otid.bqual_length);

    setXid(gtid, bq, formatId);

    this.ctx = ctx;
  }

  /**
   * Constructs XID with the specified global transaction id and branch
   * qualifier.
   * 
   * @param gtID
   *          global transaction id
   * @param bq
   *          branch qualifier
   * @param formatId
   *          branch identifier format-id
   */
  public OTSXid(byte[] gtID, byte[] bq, int formatId) {
    super(gtID, bq, formatId);
    this.ctx = null;
  }

  /**
   * Constructs XID with the specified OTID array.
   */
  public OTSXid(byte[] oid) {
    int index = 0;
    int formatID = ByteUtil.convertToInt(oid, index);
    index += 4;
    int bqLength = ByteUtil.convertToInt(oid, index);
    index += 4;

    byte[] gtid = new byte[oid.length - index - bqLength];
    byte[] bq = new byte[bqLength];
    System.arraycopy(oid, index, gtid, 0, gtid.length);
    index += gtid.length;

    System.arraycopy(oid, index, bq, 0, bq.length);

    setXid(gtid, bq, formatID);
    this.ctx = null;
  }

  /**
   * Returns the PropagationContext associated with this XID, or null if no
   * PropagationContext exists. 
   * @return the PropagationContext
   * @see org.omg.CosTransactions.PropagationContext
   */
  public final PropagationContext getPropagationContext() {
    return ctx;
  }

  /**
   * Returns the otid_t of this XID.
   * @return otid_t
   */
  public byte[] getOTID() {
    byte[] gtid = getGlobalTransactionId();
    byte[] bq = getBranchQualifier();

    byte[] otid = new byte[8 + gtid.length + bq.length];

    int index = 0;
    ByteUtil.putInt(otid, index, getFormatId());
    index += 4;

    ByteUtil.putInt(otid, index, bq.length);
    index += 4;

    System.arraycopy(gtid, 0, otid, index, gtid.length);
    index += gtid.length;

    System.arraycopy(bq, 0, otid, index, bq.length);

    return otid;
  }
}
