package jeus.transaction.logging;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.xa.Xid;

import jeus.transaction.TMServer;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.util.XidToString;

/**
 * <code>ReferenceInfo</code> has a information to do recovery for XAResource.
 */
public class ReferenceInfo implements Serializable {
  static final long serialVersionUID = -1348889676804968349L;

  private XAResourceFactory xaResourceFactory;
  private final transient Object handback;
  
  private final Map<String, Xid> pendingXids = new ConcurrentHashMap<String, Xid>();
  private long recoverTime;

  private final long startTime;

  private static final AtomicInteger idGen = new AtomicInteger(0);
  private final int id;

  private final String exportName;

  private transient volatile String debugName;

  /**
   * constructor for this class
   */
  public ReferenceInfo(XAResourceFactory xaResourceFactory, String exportName) {
    this(xaResourceFactory, exportName, null, 0L);
  }

  /**
   * constructor for this class
   */
  public ReferenceInfo(XAResourceFactory xaResourceFactory,
      String exportName, Object handback, long startTime) {
    this(xaResourceFactory, exportName, idGen.incrementAndGet(), handback, startTime);
  }

  /**
   * constructor for this class
   */
  private ReferenceInfo(XAResourceFactory xaResourceFactory,
      String exportName, int id, Object handback, long startTime) {
    this.xaResourceFactory = xaResourceFactory;
    this.exportName = exportName;
    this.id = id;
    this.handback = handback;
    this.startTime = startTime;
  }

  /**
   * Replaces the in-doubt Xids of this resource and records the recover time.
   * A null collection is ignored.
   * 
   * @param pendingXidArray
   *          The in-doubt Xids.
   */
  public void setPendingXids(Collection<Xid> pendingXidArray) {
    if(pendingXidArray == null)
      return;
    
    pendingXids.clear();
    for(Xid xid : pendingXidArray) {
      pendingXids.put(XidToString.getXidString(xid), xid);
    }
    recoverTime = System.currentTimeMillis();
  }

  /**
   * Returns an opaque Object.
   * 
   * @return handback object.
   */
  public Object getHandback() {
    return handback;
  }

  /**
   * Returns the used time at the moment the object write.
   * 
   * @return the used time.
   */
  public long getUsedTime() {
    return startTime;
  }

  /**
   * It returns a Xid list.
   * 
   * @return xid list.
   */
  public Xid[] getPendingXids() {
    Collection<Xid> set = pendingXids.values();
    return set.toArray(new Xid[set.size()]);
  }
  
  public long getRecoverTime() {
    return recoverTime;
  }

  /**
   * Returns a corresponding XAResourceFactory for this ReferenceInfo.
   * 
   * @return the XAResourceFactory.
   */
  public XAResourceFactory getResourceReference() {
    return xaResourceFactory;
  }

  public void setResourceReference(XAResourceFactory xaResourceFactory) {
    this.xaResourceFactory = xaResourceFactory;
  }
  
  /**
   * Remove a pending Xid. When no pending Xid is left, this info is
   * removed from the TMServer.
   * 
   * @param xid
   *          the pending xid.
   */
  public void removePendingXid(Xid xid) {
    pendingXids.remove(XidToString.getXidString(xid));
    if (pendingXids.size() == 0) {
      TMServer.removeXAResourceInfo(this);
    }
  }

  /**
   * Returns the hash code, which is the id of this instance.
   * 
   * @return the id.
   */
  @Override
  public int hashCode() {
    return id;
  }

  /**
   * Check whether the instances of ReferenceInfo are the same.
   * 
   * @return true if ReferenceInfo instances are equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (obj instanceof ReferenceInfo) {
      return id == ((ReferenceInfo) obj).id;
    }
    return false;
  }

  /**
   * Returns the name of this REFERENCE INFO.
   * 
   * @return the name
   */
  public String getExportName() {
    return exportName;
  }

  /**
   * Returns a string representation for this object.
   * 
   * @return string representation for this object.
   */
  @Override
  public String toString() {
    if (debugName == null) {
    	String xaResourceFactoryName = (xaResourceFactory != null)? xaResourceFactory.toString()+":" : "" ;
      debugName = "ReferenceInfo[" + "id=" + id + ", " + xaResourceFactoryName 
        + exportName + "]"; 
    }
    return debugName;
  }
}
