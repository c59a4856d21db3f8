/*
 * Mutable holder for that view: the XID goes through the superclass constructor, while child XIDs
 * and the decision stay null until their setters run.
 */
package jeus.transaction.info;

import javax.transaction.xa.Xid;

public class IncompletedTransactionInfoImpl extends TransactionInfoImpl
    implements IncompletedTransactionInfo {
  private static final long serialVersionUID = 1791709822518463209L;

  private Xid[] childXids;
  private String decision;

  public IncompletedTransactionInfoImpl(Xid xid) {
    super(xid);
  }

  @Override
  public Xid[] getChildXids() {
    return childXids;
  }

  @Override
  public String getDecision() {
    return decision;
  }

  /**
   * Keeps the caller's array reference as given, so later changes to that array show through
   * getChildXids.
   */
  public void setChildXids(Xid[] childXids) {
    this.childXids = childXids;
  }

  public void setDecision(String decision) {
    this.decision = decision;
  }
}
