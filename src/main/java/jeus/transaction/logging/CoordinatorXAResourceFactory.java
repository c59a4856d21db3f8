package jeus.transaction.logging;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.naming.Reference;
import javax.transaction.xa.XAResource;

import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.root.CoordinatorResource;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TMRecovery0;

/**
 * CoordinatorXAResourceFactory provides CoordinatorResource to TransactionManager.
 * When a child transaction joins to a parent transaction, the parent
 * transaction registers the XAResourceFactory to remote JEUS. The remote JEUS
 * creates CoordinatorResource, and registers it to the joined transaction as
 * its subordinate transaction.
 * 
 */
public final class CoordinatorXAResourceFactory implements XAResourceFactory {
  private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

  static final long serialVersionUID = 5474365987848680389L;

  protected final Reference ref;
  
  protected transient TMInfo subTMInfo;
  protected transient XAResource xaResource;

  /**
   * To reconstruct CoordinatorResource, XAResourceFactory can get information
   * from reference and can create it any time. XAResourceFactory should
   * instantiate remote XAResource(CoordinatorResource) only once in maximum.
   */
  public CoordinatorXAResourceFactory(Reference ref) {    
    this.ref = ref;
    this.subTMInfo = (TMInfo) ref.get(0).getContent();
    if (logger.isLoggable(JeusMessage_TMRecovery0._1601_LEVEL)) {
      logger.logp(JeusMessage_TMRecovery0._1601_LEVEL, "CoordinatorXAResourceFactory", "<init>", JeusMessage_TMRecovery0._1601, subTMInfo);
    }
  }

  /**
   * When a subordinate transaction(a coordinator) gets requested commit(), it
   * creates CoordinatorResource by invoking this method and registers it to the
   * parent transaction.
   * 
   * @return CoordinatorResource
   */
  @Override
  public synchronized XAResource getXAResource() throws Exception {
    if (xaResource == null) {

      if (ref == null) {
        throw new TMException(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1602));
      }

      TMInfo rootTmServer = null;

      if (ref.size() > 1) {
        rootTmServer = (TMInfo) ref.get(1).getContent();        
      }
            
      // initialized the link for the cased of not using any 
      // XAResources which does not start TM Link.
      TMServer.getLink(subTMInfo);
      // create CoordinatorResource
      xaResource = new CoordinatorResource(subTMInfo, rootTmServer);      
    }
    if (logger.isLoggable(JeusMessage_TMRecovery0._1603_LEVEL)) {
      logger.logp(JeusMessage_TMRecovery0._1603_LEVEL, "CoordinatorXAResourceFactory", "getXAResource", JeusMessage_TMRecovery0._1603, xaResource);
    }
    
    return xaResource;
  }

  /**
   * When a subordinate transaction(coordinator) gets commit(), it destroys TMLink 
   * connected to remote transaction manager.
   */
  @Override
  public synchronized void close(XAResource xaResource) {
    try {
      TMServer.getLink(subTMInfo).closeLink();
      if (logger.isLoggable(JeusMessage_TMRecovery0._1604_LEVEL)) {
        logger.logp(JeusMessage_TMRecovery0._1604_LEVEL, "CoordinatorXAResourceFactory", "close", JeusMessage_TMRecovery0._1604, subTMInfo);
      } 
    } catch (Exception e) {
      if (logger.isLoggable(JeusMessage_TMRecovery0._1605_LEVEL)) {
        logger.logp(JeusMessage_TMRecovery0._1605_LEVEL, "CoordinatorXAResourceFactory", "close", JeusMessage_TMRecovery0._1605, subTMInfo);
      }
      e.printStackTrace();
    }
    this.xaResource = null;
  }

  public TMInfo getSubTMInfo() {
    return subTMInfo;
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    s.defaultWriteObject();
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    s.defaultReadObject();
    subTMInfo = (TMInfo) ref.get(0).getContent();
  }
}
