package jeus.transaction.external;

import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM2;

/**
 * The ExternalXid implements the XID used for external transaction recovery.
 * @see org.omg.CosTransactions.Resource
 * @see javax.transaction.xa.Xid
 */
public class ExternalXid {
  private static transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
  /**
   * XID.
   */
  public byte[] xid;

  /**
   * Hash-code.
   */
  protected int hashcode;

  /**
   * To cache toString.
   */
  protected String str = null;

  /**
   * Constructs XID with the specified global transaction identifier.
   * @param xid External XID
   */
  public ExternalXid(byte[] xid) {
    if (logger.isLoggable(JeusMessage_TM2._4101_LEVEL)) {
      logger.logp(JeusMessage_TM2._4101_LEVEL, "ExternalXid", "<init>", JeusMessage_TM2._4101, Utility.getDump(xid));
    }

    this.xid = xid;
  }

  @Override
  /**
   * Returns the stored hash code value.
   * @return int hash code value
   */
  public int hashCode() {
    return hashcode;
  }
}
