/*
 * Serializable bean behind the transaction view: the constructor sets only the XID, every other
 * field starts null or zero until its setter runs, and each getter returns exactly what was
 * stored.
 */
package jeus.transaction.info;

import java.io.Serializable;

import javax.transaction.xa.Xid;

public class TransactionInfoImpl implements TransactionInfo, Serializable {

  /**
   * Fixed serial version, so a stream is accepted by a reader carrying the same UID as long as the
   * field layout is kept.
   */
  private static final long serialVersionUID = 6553458818572482780L;

  private Xid xid;
  private String coordinator;
  private Xid externalXid;
  private long timeout;
  private long elapseSinceBegin;
  private String status;
  private String[] xaResources;

  /**
   * Transient because Thread is not serializable; after deserialization this field is null, so
   * getBeginThread returns null on the receiving side.
   */
  private transient Thread beginThread;

  public TransactionInfoImpl(Xid xid) {
    this.xid = xid;
  }

  @Override
  public Xid getXid() {
    return xid;
  }

  @Override
  public String getCoordinator() {
    return coordinator;
  }

  @Override
  public Xid getExternalXid() {
    return externalXid;
  }

  @Override
  public long getTimeout() {
    return timeout;
  }

  @Override
  public long getElapseSinceBegin() {
    return elapseSinceBegin;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public String[] getXaResources() {
    return xaResources;
  }

  @Override
  public Thread getBeginThread() {
    return beginThread;
  }

  public void setXid(Xid xid) {
    this.xid = xid;
  }

  public void setCoordinator(String coordinator) {
    this.coordinator = coordinator;
  }

  public void setExternalXid(Xid externalXid) {
    this.externalXid = externalXid;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public void setElapseSinceBegin(long elapseSinceBegin) {
    this.elapseSinceBegin = elapseSinceBegin;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * Stores the array reference itself, so the caller and this bean share one array.
   */
  public void setXaResources(String[] xaResources) {
    this.xaResources = xaResources;
  }

  public void setBeginThread(Thread beginThread) {
    this.beginThread = beginThread;
  }

}
