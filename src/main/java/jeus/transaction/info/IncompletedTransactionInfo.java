/*
 * Read-only view of a transaction's info that adds child XIDs and a decision string.
 */
package jeus.transaction.info;

import javax.transaction.xa.Xid;

public interface IncompletedTransactionInfo extends TransactionInfo {
  public static final int JEUS_SPECIFIC_INCOMPLETED_FORMAT_XID = 256077;

  public Xid[] getChildXids();
  public String getDecision();
}
