package jeus.transaction.logging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.ots.OTSRecoveryThread;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.message.JeusMessage_TMRecovery0;
import jeus.util.properties.JeusTMProperties;

/**
 * This class has a role to manage transaction log of failed server.
 * 
 * @see jeus.transaction.TransactionManager
 * @see jeus.transaction.logging.LogManager
 * 
 */
public class AutomatedHowlLogManager extends HowlLogManager {

  private static final Object automatedTransactionRecoveryLock = new Object();

  private static Map<String, AutomatedHowlLogManager> startedLogManagers = new HashMap<>();

  /**
   * Constructor
   * 
   * @param name
   *          the container name
   * @param tmServer
   *          the tm server which want to start automation recovery
   * @param logDir
   *          the transaction log directory
   */
  public AutomatedHowlLogManager(String name, TMInfo tmServer, String logDir) {
    super(name, tmServer, logDir);
  }

  /**
   * Retrieves delegation object of transaction recovery
   * 
   * @return TxRecoveryDelegartor
   */
  @Override
  public TxRecoveryDelegator getTxRecoveryDelegator() {
    if (txRecoveryDelegator != null) {
      return txRecoveryDelegator;
    } else {
      return new AutomatedTxRecoveryDelegator(this, tmServer, TMServer.getTMInfo(), TMServer.getTxRecoveryDelegator());
    }
  }

  /**
   * Returns transaction log directory name. If the logDir property is not
   * specified, it returns the default log directory name.
   * 
   * @return log directory property
   */
  @Override
  public String getLogDir() {
    String tempLogDir;
    if (logDir != null) {
      tempLogDir = logDir;
    } else {
      tempLogDir = JeusTMProperties.TX_LOG_DIR;
    }
    return tempLogDir;
  }

  /**
   * This method starts automated transaction recovery of failed TM server.
   */
  public static void startAutomatedTransactionRecovery(String containerName, TMInfo failedTmServer, String txLogDir) {
    // to check parameter validation
    if (containerName == null || failedTmServer == null) {
      return;
    }
    TxRecoveryDelegator currentTxRecoveryDelegator = TMServer.getTxRecoveryDelegator();
    if (currentTxRecoveryDelegator == null) {
      return;
    }
    // check whether or not normal recovery was completed        
    currentTxRecoveryDelegator.waitForRecovery();

    // start AutomatedRecovery
    AutomatedHowlLogManager automatedLogManager;
    synchronized (automatedTransactionRecoveryLock) {
      // check whether Automated Recovery of failed TM was already started
      String tmInfoString = failedTmServer.toString();
      if (startedLogManagers.containsKey(tmInfoString)) {
        return;
      }

      // Making TMServer for Recovery
      automatedLogManager = new AutomatedHowlLogManager(containerName, failedTmServer, txLogDir);
      try {
        automatedLogManager.start(System.currentTimeMillis());
      } catch (TMException e) {
        // If exception occurs, print error messages.
        if (logger.isLoggable(JeusMessage_TMRecovery0._1500_LEVEL)) {
          logger.log(JeusMessage_TMRecovery0._1500_LEVEL, JeusMessage_TMRecovery0._1500, automatedLogManager.tmServer,
              e);
        }
        return;
      }

      // start recovery thread
      Thread recoveryThread = new TMServer.RecoveryThread(automatedLogManager, "AutomatedRecoveryThread");
      recoveryThread.start();
      startedLogManagers.put(tmInfoString, automatedLogManager);

    } // end synchronized block

    // wait for
    TxRecoveryDelegator failureTxRecoveryDelegator = automatedLogManager.getTxRecoveryDelegator();
    failureTxRecoveryDelegator.waitForRecovery();

    // stop AutomatedRecovery
    stopAutomatedTransactionRecovery(failedTmServer, false);
  }

  /**
   * This method stops(force stop) automated transaction recovery of failed TM
   * server.
   */
  public static void stopAutomatedTransactionRecovery(TMInfo tmInfo, boolean immediately) {

    if (tmInfo == null) {
      return;
    }

    if (!immediately) {
      synchronized (automatedTransactionRecoveryLock) {
        AutomatedHowlLogManager startedLogManager = startedLogManagers.get(tmInfo.toString());
        if (startedLogManager == null || startedLogManager.hasPendingRecoveryThread())
          return;
        stopAutomatedTransactionRecovery(tmInfo);
      }
    } else {
      stopAutomatedTransactionRecovery(tmInfo);
    }
  }

  /**
   * This method stops automated transaction recovery of failed TM server.
   * 
   * @param tmInfo
   */
  public static void stopAutomatedTransactionRecovery(TMInfo tmInfo) {
    if (tmInfo == null)
      return;
    synchronized (automatedTransactionRecoveryLock) {
      // get TMInfo string
      String tmInfoString = tmInfo.toString();
      AutomatedHowlLogManager startedLogManager = startedLogManagers.get(tmInfoString);
      if (startedLogManager == null)
        return;
      try {
        startedLogManager.close();
      } catch (TMException e) {
        if (logger.isLoggable(JeusMessage_TMRecovery0._1501_LEVEL)) {
          logger.log(JeusMessage_TMRecovery0._1501_LEVEL, JeusMessage_TMRecovery0._1501, startedLogManager.tmServer, e);
        }
      }
      startedLogManagers.remove(tmInfoString);
    }
  }

  /**
   * This method is for getting direction which decide whether automated
   * transaction recovery of failed TM server is running or not.
   */
  public static boolean isAutomatedTransactionRecoveryRunning(TMInfo tmInfo) {
    if (tmInfo == null)
      return false;
    synchronized (automatedTransactionRecoveryLock) {
      return startedLogManagers.containsKey(tmInfo.toString());
    }
  }

  @Override
  /**
   * This class 'AutomatedTxRecoveryOtsThread' for Automated Transaction Recovery
   * is for OTS
   */
  protected OTSRecoveryThread getOTSRecoveryThread(TMInfo tmInfo, String recoverUrl, List<ResourceImpl> rl) {
    return new AutomatedTxRecoveryOtsThread(tmInfo, recoverUrl, rl);
  }

  /**
   * This class is for Automated Transaction Recovery. It is to stop Automated
   * Transaction Recovery after the recovery is completed.
   */
  private class AutomatedTxRecoveryOtsThread extends OTSRecoveryThread {

    public AutomatedTxRecoveryOtsThread(TMInfo tmInfo, String recoverUrl, List<ResourceImpl> rl) {
      super(tmInfo, recoverUrl, rl);
    }

    @Override
    public void run() {
      try {
        super.run();
      } finally {
        stopAutomatedTransactionRecovery(tmInfo, false);
      }
    }
  }
}
