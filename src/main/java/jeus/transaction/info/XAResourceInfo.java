/*
 * Read-only view of one XA resource's name, XID, fail count, status and decision.
 */
package jeus.transaction.info;

import javax.transaction.xa.Xid;

public interface XAResourceInfo {
  public String getName();
  public Xid getXid();
  public int getFailCount();
  public String getStatus();
  public String getDecision();
}
