package jeus.transaction.logging;

import java.util.HashMap;
import java.util.HashSet;

import javax.transaction.Status;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.util.XidToString;
import jeus.util.message.JeusMessage_TMRecovery0;

public class AutomatedTxRecoveryDelegator extends TxRecoveryDelegator {

  private final TMInfo currentTmServer;
  private final byte[] currentTMBQBase;
  private final byte[] failedTMBQBase;
  private final TxRecoveryDelegator currentTxRecoveryDelegator;

  /**
   * Constructor
   * 
   * @param failedHowlLogManager
   *          HowlLogManager
   * @param failedTmServer
   *          TMInfo
   */
  public AutomatedTxRecoveryDelegator(HowlLogManager failedHowlLogManager, TMInfo failedTmServer, 
                                      TMInfo currentTmServer, TxRecoveryDelegator currentTxRecoveryDelegator) {
    super(failedHowlLogManager, failedTmServer);
    this.currentTmServer = currentTmServer;
    this.currentTMBQBase = TMServer.bqbase;
    this.failedTMBQBase = TMServer.makeBQBase(tmServer);
    this.currentTxRecoveryDelegator = currentTxRecoveryDelegator;
  }

  /**
   * Recover all transactions associated to <code>checked<code> argument Xid.<br>
   * 
   * @param xids
   *          Xid[] (recovered xids from resource manager)
   * @param xaResource
   *          XAResource
   * @param info
   *          referenceInfo (registered info for a recoverable resource)
   * @param recoveredTx
   *          HashMap&lt;GTID, IncompletedTx>
   * @return true: Recovery is complete, Otherwise, false.
   */
  @Override
  public boolean recoverAllTx(Xid[] xids, XAResource xaResource, ReferenceInfo info, HashMap<GTID, IncompletedTx> recoveredTx) {
    IncompletedTx subTx;

    HashSet<Xid> notRecoveredXids = new HashSet<>();
    for (int k = 0; k < xids.length; k++) {
      Xid xid = xids[k];
      if (xid == null) {
        continue;      
      }
        
      GTID gtid = getGTIDFromXid(xid);
      if (gtid == null) {
        continue;
      }
        
      // if sub xid generated at root tm, get root tx authority for recovery
      if (tmServer != null && tmServer.isGeneratedAtThisTM(gtid)) {
        if (currentTMBQBase != null && isXidAssociatedWithThisTM(currentTMBQBase, xid)) {
          subTx = null;
        }
        IncompletedTx rootTx = getIncompletedTx(gtid.getLTID(), gtid.getTime());
        recoverTxWithAuthority(rootTx, gtid, recoveredTx, xid, xaResource, notRecoveredXids, info);        
      // if xid is root xid generated at Failed TM and sub transaction is generated at Current TM(current),
      // so automated recovery is being executed at Current TM.
      } else if (failedTMBQBase != null && isXidAssociatedWithThisTM(failedTMBQBase, xid)) {        
        if (currentTmServer == null
            || currentTxRecoveryDelegator == null
            || !currentTmServer.isGeneratedAtThisTM(gtid)) {
          notRecoveredXids.add(xid);
          gtid.getTMInfo();
          if (logger.isLoggable(JeusMessage_TMRecovery0._1204_LEVEL)) {
            logger.logp(JeusMessage_TMRecovery0._1204_LEVEL, "TxRecoveryDelegator", "recoverAllTx", JeusMessage_TMRecovery0._1204,
                new Object[] { XidToString.getXidString(xid), "sub", "unknown", gtid }); // root tx
          }
          logManager.addToSubXidContainer(xid, info);
          continue;
        } else {
          // if sub tx generated **not at this TM holding root tx but at current TM, get sub tx authority for recovery
          subTx = getIncompletedTx(gtid.getLTID(), gtid.getTime());
          if (subTx == null) {
            IncompletedTx rootTx = currentTxRecoveryDelegator.getIncompletedTx(gtid.getLTID(), gtid.getTime());
            byte decisionFromRootTx = getDecision(rootTx);
            subTx = new IncompletedTx(gtid.getLTID(), gtid.getTime(), System.currentTimeMillis(), gtid, 
                                      null, null, null, true, decisionFromRootTx, Status.STATUS_PREPARED, null);
            addIncompletedTx(subTx, subTx, null, null);   
          }
          recoverTxWithAuthority(subTx, gtid, recoveredTx, xid, xaResource, notRecoveredXids, info);
        }
      } else {
        if(logger.isLoggable(JeusMessage_TMRecovery0._1210_LEVEL))
          logger.logp(JeusMessage_TMRecovery0._1210_LEVEL, "TxRecoveryDelegator", 
              "recoverAllTx", JeusMessage_TMRecovery0._1210, XidToString.getXidString(xid));
      }
      
    } // end of for statement
 
    // check whether there is incompleted tx or not
    if (notRecoveredXids.size() == 0) {
      return true;
    } else {
      info.setPendingXids(notRecoveredXids);
      return false;
    }    
  }

  
  @Override
  protected void completeRecoveredTx(HashMap<GTID, IncompletedTx> recoveredTx) {
    // if automated recovery is finished, 
    // automated transaction recovery delegator completes recovered tx
    // at current tm's transaction recovery delegator
    if (recoveredTx == null) {
      return;
    }        
    for (IncompletedTx tx : recoveredTx.values()) {      
      boolean completed = checkChildXids(tx);
      GTID gtid = tx.getGTID();
      if(completed && gtid != null && currentTmServer != null && currentTxRecoveryDelegator != null 
          && currentTmServer.isGeneratedAtThisTM(gtid)) {
        IncompletedTx rootTx = currentTxRecoveryDelegator.getIncompletedTx(gtid.getLTID(), gtid.getTime());
        if (rootTx == null) {
          continue;
        }        
        rootTx.removeFailedSubCoordinator(tmServer);         
        if (!rootTx.hasFailedSubCoordinators()) {
          currentTxRecoveryDelegator.checkChildXids(rootTx);
        }
      }
    }
  }

  @Override
  protected ResourceMonitor getResourceMonitor() {
    if (resourceMonitorThread == null) {
      return new AutomatedTxRecoveryResourceMonitor("AutomatedTx Recovery Resource Monitor");
    }
    return resourceMonitorThread;
  }
  
  /**
   * This class 'AutomatedTxRecoveryResourceMonitor' for Automated Transaction Recovery
   * is for transaction manager to monitor registered resources after the recovery is
   * completed. It is to stop Automated Transaction Recovery after the it is completed.
   */

  private class AutomatedTxRecoveryResourceMonitor extends ResourceMonitor {

    public AutomatedTxRecoveryResourceMonitor(String name) {
      super(name);
    }

    @Override
    public void run() {
      try {
        super.run();
      } finally {
        AutomatedHowlLogManager.stopAutomatedTransactionRecovery(AutomatedTxRecoveryDelegator.this.tmServer, false);
      }
    }

  }
}
