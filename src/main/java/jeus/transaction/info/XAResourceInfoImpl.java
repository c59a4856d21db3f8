/*
 * Serializable bean with no explicit constructor: every field starts null or zero and is set one
 * by one through setters that do no checks.
 */
package jeus.transaction.info;

import java.io.Serializable;

import javax.transaction.xa.Xid;

public class XAResourceInfoImpl implements XAResourceInfo, Serializable{
  private static final long serialVersionUID = -1552985133396771717L;

  private String name;
  private Xid xid;
  /**
   * Stays zero until setFailCount is called; the setter accepts any int, negatives included.
   */
  private int failCount;
  private String status;
  private String decision;

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Xid getXid() {
    return xid;
  }

  @Override
  public int getFailCount() {
    return failCount;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public String getDecision() {
    return decision;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setXid(Xid xid) {
    this.xid = xid;
  }

  public void setFailCount(int failCount) {
    this.failCount = failCount;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setDecision(String decision) {
    this.decision = decision;
  }
}
