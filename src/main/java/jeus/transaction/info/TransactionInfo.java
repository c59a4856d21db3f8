/*
 * Read-only description of one transaction: its XIDs, coordinator, timeout, elapsed time, status,
 * XA resource names and beginning thread.
 */
package jeus.transaction.info;

import javax.transaction.xa.Xid;

/* Bean for JEUS Transaction Manager */

public interface TransactionInfo {
  public static final int UNSPECIFIED_TIME = -1;
  public static final int JEUS_SPECIFIC_CURRENT_FORMAT_XID = 303077;

  public Xid getXid();
  public String getCoordinator();
  public Xid getExternalXid();
  public long getTimeout();
  public long getElapseSinceBegin();
  public String getStatus();
  public String[] getXaResources();
  public Thread getBeginThread();
}
