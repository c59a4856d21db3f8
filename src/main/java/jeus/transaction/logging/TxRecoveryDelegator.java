/*
 * Recovers in-doubt XA transactions by matching the branches that each resource manager reports
 * against the transactions read from the log, then committing or rolling each branch back
 * according to the logged decision. In-doubt transactions are indexed three ways: by local id and
 * time, by external Xid, and by OTS resource; resource references are kept apart as recovered from
 * the log or registered at runtime. The first doTxRecovery call resyncs the recovered references
 * and opens a latch that later callers wait on; later calls resync only the current references.
 * Each resync opens an XAResource per reference, scans it with recover, resolves every Xid through
 * recoverAllTx and recoverTxWithAuthority, and writes done records for transactions left with no
 * pending branches. References that fail are retried by a daemon ResourceMonitor thread until they
 * succeed or the retry limit is reached.
 */
package jeus.transaction.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.XidImpl;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.util.XidHashTable;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.message.JeusMessage_TMRecovery0;
import jeus.util.properties.JeusTMProperties;

import org.objectweb.howl.log.xa.XACommittingTx;

public class TxRecoveryDelegator {

	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.recovery"); 

	// protect against multiple recoveries
	private final AtomicBoolean isFirstRecoveryStarted = new AtomicBoolean(false);
	/**
	 * Counted down by the first doTxRecovery in its finally block, or by destroy; once it reaches
	 * zero, waitForRecovery returns true for any number of callers and inRecovery returns false.
	 */
	private final CountDownLatch startGate = new CountDownLatch(1);

	// these are the relevant data structures that are used in recovery.
	// the value of hashMap incompletedTxList MUST be IncompletedTx Object.
	// the value of hashtable incompletedTxXidList MUST be IncompletedTx Object.
	// the value of hashMap recoveredResourceRefs MUST be ReferenceInfo Object.
	// the value of hashMap currentResourceRefs MUST be ReferenceInfo Object.
	// the value of hashMap incompletedOtsTxList MUST be IncompletedTx Object.
	private final Map incompletedTxList = new Hashtable(); 
	/**
	 * Keyed by external Xid with IncompletedTx values; getTxFromXidList falls back to a lookup
	 * with the default format id when the Xid's own format finds nothing.
	 */
	private final Map incompletedTxXidList = new XidHashTable(); 
	/**
	 * Keyed by ResourceImpl for OTS transactions; recoverAllTx uses it to attach Xids that carry
	 * no GTID, and removeTxFromXidList requires the entry to exist when a resource is passed.
	 */
	private final Map incompletedOtsTxList = new Hashtable(); 
	/**
	 * References registered at runtime through addCurrentResourceRef; later doTxRecovery calls and
	 * resyncCurrentXAResources resync them while holding this map's lock, without removing them.
	 */
	private final Map<ReferenceInfo, ReferenceInfo> currentResourceRefs = new Hashtable<ReferenceInfo, ReferenceInfo>();
	/**
	 * References restored from the log through addRecorveredResourceRef; the first pass removes
	 * each one whose branches all resolve and writes its resource-done record.
	 */
	private final Map<ReferenceInfo, ReferenceInfo> recoveredResourceRefs = new Hashtable<ReferenceInfo, ReferenceInfo>();

	/**
	 * Runs during field initialization, when this field is still null, so the base
	 * getResourceMonitor creates a new thread; only the first doTxRecovery pass can start it.
	 */
	protected final ResourceMonitor resourceMonitorThread = getResourceMonitor();
	/**
	 * Failed-reference map from the first resync, replaced by the result of each ResourceMonitor
	 * retry; it is null before the first pass and after destroy, which failedResourceSize reports
	 * as -1.
	 */
	private Map failedReferences;
	
	protected final HowlLogManager logManager;
	protected final TMInfo tmServer;

	public TxRecoveryDelegator(final HowlLogManager logManager, final TMInfo tmServer) {
		this.logManager = logManager;
		this.tmServer = tmServer;
	}

	/**
	 * Runs the one-time full recovery for the first caller; every later caller waits for that pass
	 * and then resyncs only the runtime references. Summary logs are written before and after, but
	 * only when the level is enabled and something was pending at entry.
	 */
	public void doTxRecovery() {
		boolean showLogs = false;
		if (logger.isLoggable(JeusMessage_TMRecovery0._1223_LEVEL)) {
			int resources = recoveredResourceRefs.size();
			int indoubtTxs = incompletedTxList.size();
			int indoubtExternalTxs = incompletedTxXidList.size();
			int indoubtOtsTxs = incompletedOtsTxList.size();
			if (resources != 0 || indoubtTxs != 0 || indoubtExternalTxs != 0 || indoubtOtsTxs != 0) {
				showLogs = true;
				StringBuilder tempBuffer = new StringBuilder(384);
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1219, new Object[]{"Current Recovery Information"}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1220, new Object[]{resources}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1221, new Object[]{indoubtTxs}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1222, new Object[]{indoubtExternalTxs}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1232, new Object[]{indoubtOtsTxs}));
				logger.logp(JeusMessage_TMRecovery0._1223_LEVEL, "TxRecoveryDelegator", "doTxRecovery",
						JeusMessage_TMRecovery0._1223, tempBuffer.toString());
			}
		}

		// The atomic flip lets exactly one caller run the first pass, even under concurrent calls;
		// all others take the waiting branch.
		if (isFirstRecoveryStarted.compareAndSet(false, true)) {
			try {
				// resynchronize at first time without waiting for resource
				// referencing.
				// we must hold threads due to waiting referencing until
				// resynchronization completes.
				failedReferences = resyncXAResources(recoveredResourceRefs, true);
				// Retrying is needed when any reference failed or the log still holds incomplete
				// sub-transactions; only when neither holds are the log-recovered entries removed
				// directly.
				if (failedReferences != null && failedReferences.size() > 0 || logManager.moreIncompletedSubTx()) {
					// Recovery failed, so run Resource Monitor Daemon.
					resourceMonitorThread.setDaemon(true); 
					resourceMonitorThread.running = true; // already pending for hasPendingRecoveryThread before run() begins
					resourceMonitorThread.start();
				} else if (JeusTMProperties.REMOVE_INCOMPLETE_TX) {
					removeRecoveredIncompleteTxs(); 
				}
			} finally {
				// gates open
				startGate.countDown(); 
				// complete all deferred operations for subcoordinator
				completeDeferredOperations(); 
			}
		} else {
			// On interrupt waitForRecovery returns false, and this call then skips the resync
			// entirely.
			if (waitForRecovery()) {
				// Locks incompletedTxList and then currentResourceRefs, so the runtime resync and
				// the removal of current entries cannot interleave with other holders of the
				// transaction list lock.
				synchronized (incompletedTxList) {
					Map currentFailedReferences;
					synchronized (currentResourceRefs) {
						// False keeps the current references registered even after all their
						// branches resolve.
						currentFailedReferences = resyncXAResources(currentResourceRefs, false);
					}
					// Current entries are dropped only when every current reference resynced
					// without failure and the removal property is set.
					if (currentFailedReferences.size() == 0 && JeusTMProperties.REMOVE_INCOMPLETE_TX) {
						removeCurrentIncompleteTx();
					}
				}
			}
		}

		if (logger.isLoggable(JeusMessage_TMRecovery0._1223_LEVEL) && showLogs) {
			StringBuilder tempBuffer = new StringBuilder(1024);
			tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1219, new Object[]{" After Recovery Information "}));
			tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1220, new Object[]{recoveredResourceRefs.size()}));
			tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1221, new Object[]{incompletedTxList.size()}));
			// The keys are IncompletedTx objects, the same objects addIncompletedTx stores as
			// values, so the cast holds.
			Iterator i = incompletedTxList.keySet().iterator();
			while (i.hasNext()) {
				IncompletedTx incompletedTx = (IncompletedTx) i.next();
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1224, new Object[]{incompletedTx.getLTID()}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1225, new Object[]{incompletedTx.getTime()}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1226, new Object[]{XidToString.getXidString(incompletedTx.getExternalXid())}));
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1227));
				List childXids = incompletedTx.getChildXids();
				for (int j = 0; j < childXids.size(); j++) {
					XidInfo xidInfo = (XidInfo) childXids.get(j);
					tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1228, new Object[]{XidToString.getXidString(xidInfo.getXid())}));
					logger.logp(JeusMessage_TMRecovery0._1228_LEVEL, "TxRecoveryDelegator", "doTxRecovery", JeusMessage_TMRecovery0._1228, XidToString.getXidString(xidInfo.getXid()));
				}
			}
			tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1222, new Object[]{incompletedTxXidList.size()}));
			tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1232, new Object[]{incompletedOtsTxList.size()}));
			// Information from the sub-Xid container is appended only when it is non-empty.
			String subTxXids = logManager.getSubXidContainer().getInformation("\t");
			if (subTxXids != null && subTxXids.length() > 0) {
				tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1230, new Object[]{subTxXids}));
			}
			// Reports 0 while no failed-reference map exists.
			tempBuffer.append('\n').append(JeusMessageBundles.getMessage(JeusMessage_TMRecovery0._1229, new Object[]{failedReferences == null ? 0 : failedReferences.size()}));
			logger.logp(JeusMessage_TMRecovery0._1223_LEVEL, "TxRecoveryDelegator", "doTxRecovery", JeusMessage_TMRecovery0._1223, tempBuffer.toString());
		}
	}

	// this method is called by doTxRecovery
	private final void completeDeferredOperations() {
		
		// Called from the finally block after the gate opens, so deferred resource factories are
		// registered even if the first resync failed.
		logManager.registerDeferredXaResourceFactory();
	}

	/**
	 * Writes a done record for, and removes, each entry that was not recovered from the log and
	 * has no external Xid; entries with an external Xid stay indexed in incompletedTxXidList as
	 * well, so they are left in place.
	 */
	private void removeCurrentIncompleteTx() {
		Iterator i = incompletedTxList.keySet().iterator();
		while (i.hasNext()) {
			IncompletedTx incompletedTx = (IncompletedTx) i.next();
			if (!incompletedTx.isRecovered()) {
				//it is current Tx
				if (incompletedTx.getExternalXid() == null) {
					logManager.logXaDone((XACommittingTx) incompletedTx.getHandback());
					// Removing through the key-set iterator also deletes the mapping from
					// incompletedTxList.
					i.remove();
				}
			}
		}
	}

	/**
	 * Counterpart of removeCurrentIncompleteTx for entries recovered from the log; again, only
	 * entries without an external Xid get a done record and are removed.
	 */
	private void removeRecoveredIncompleteTxs() {
		Iterator i = incompletedTxList.keySet().iterator();
		while (i.hasNext()) {
			IncompletedTx incompletedTx = (IncompletedTx) i.next();
			if (incompletedTx.getExternalXid() == null) {
				if (incompletedTx.isRecovered()) {
					logManager.logXaDone((XACommittingTx) incompletedTx.getHandback());
					i.remove();
				}
			}
		}
	}

	// list of Xids could be returned from ResourceManager
	protected boolean recoverAllTx(Xid[] xids, XAResource xaResource, ReferenceInfo referenceInfo, HashMap<GTID, IncompletedTx> recoveredTx) {
		// Xids which could not be recovered in this pass
		HashSet<Xid> notRecoveredXids = new HashSet<Xid>();

		for (int k = 0; k < xids.length; k++) {
			IncompletedTx tx;
			Xid xid = xids[k];
			// if it is not generated by this TM -> add to sub Xid container,
			// if it is generated by this TM ->find corresponding incompleted
			// Transaction and add
			// we are not interested in Xids which are not related to this TM.
			if (xid != null) {
				// Null for a non-default format id or a global id too short to parse.
				GTID gtid = getGTIDFromXid(xid);
				if (gtid == null) {
					// if its gtid is null, I have no means to know which transaction is associated with it.
					if (isXidAssociatedWithThisTM(TMServer.bqbase, xid)) {
						ResourceImpl resourceImpl = ResourceImpl.getCachedResourceFromDeformedXid(xid);
						if (resourceImpl != null) {
							tx = getIncompletedOtsTx(resourceImpl);
							if (tx != null)
								tx.addChildXid(xid, referenceInfo);
						}
					}
				} else if (tmServer.isGeneratedAtThisTM(gtid)) {
					// we know which tx which generated from this is, 
					// but this transaction maybe runnning, so it is important to synchronize us.
					tx = getIncompletedTx(gtid.getLTID(), gtid.getTime());
					// A Xid with no log entry is treated as in doubt only when no running
					// transaction uses that LTID; tx is then null and getDecision yields rollback
					// (1).
					if (tx != null
							|| (logManager.isRunningTx(gtid.getLTID()) == false)) {
						// it looks like an indoubt tx.
						recoverTxWithAuthority(tx, gtid, recoveredTx, xid,
								xaResource, notRecoveredXids, referenceInfo);
					}
				} else {
					// Xid generated from other TM
					if (isXidAssociatedWithThisTM(TMServer.bqbase, xid)) {
						// sub transaction with next corordinator
						notRecoveredXids.add(xid);
						if (logger.isLoggable(JeusMessage_TMRecovery0._1204_LEVEL)) {
							logger.logp(JeusMessage_TMRecovery0._1204_LEVEL,
									"TxRecoveryDelegator", "recoverAllTx",
									JeusMessage_TMRecovery0._1204,
									new Object[] { XidToString.getXidString(xid),
											"sub", "unknown", gtid });
						}
						logManager.addToSubXidContainer(xid, referenceInfo);
					} else {
						// another TM's transaction
						if (logger.isLoggable(JeusMessage_TMRecovery0._1210_LEVEL)) {
							logger.logp(JeusMessage_TMRecovery0._1210_LEVEL,
									"TxRecoveryDelegator", "recoverAllTx",
									JeusMessage_TMRecovery0._1210,
									XidToString.getXidString(xid));
						}
					}
				}
			}
		}

		// Leaving pending Xids on the reference lets later resyncs and resyncChildTx know what is
		// still open on this resource.
		if (notRecoveredXids.size() == 0) {
			return true;
		}
		
		// there is some Xids to be recovered.
        referenceInfo.setPendingXids(notRecoveredXids);

		return false;
	}

	/**
	 * Applies the decision of tx to one branch. A null tx means rollback. When the decision cannot
	 * be applied or throws, the branch stays a child of tx and is added to the pending set; when
	 * it succeeds, the branch is removed from tx.
	 */
	protected static void recoverTxWithAuthority(IncompletedTx tx, GTID gtid, HashMap<GTID, IncompletedTx> recoveredTx, Xid xid, XAResource xaResource, HashSet<Xid> notRecoveredXids, ReferenceInfo info) {
		if (xid == null || xaResource == null) {
			return;
		}

		// Recording tx here lets resyncXAResources run completeRecoveredTx on it once all
		// references have been scanned; a tx with branches on several resources is stored once per
		// GTID.
		if (tx != null && recoveredTx != null){
			// OK, if there are more children, they MUST be included.
			recoveredTx.put(gtid, tx); 
        }

		// A decision of -1 is logged as external, and applyDecision returns false for it, so the
		// branch stays pending.
		byte decision = getDecision(tx); 
		if (logger.isLoggable(JeusMessage_TMRecovery0._1204_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1204_LEVEL, "TxRecoveryDelegator", "recoverAllTx", JeusMessage_TMRecovery0._1204,
					new Object[] { XidToString.getXidString(xid), (decision == -1) ? "external" : "root", TxStatus.getState(decision), gtid });
		}

		try {
			// apply decision to current Xid
			if (applyDecision(decision, xid, xaResource) == false) {
				if (notRecoveredXids != null) {
					notRecoveredXids.add(xid);
				}
				if (tx != null) {
					tx.addChildXid(xid, info);
				}
			} else if (tx != null) {
				// After a commit or rollback succeeds, the branch is dropped from both the logged
				// and the runtime child lists, so checkChildXids can see the transaction empty.
				tx.removeChildXid(xid, info);
				tx.removeRuntimeChildXid(xid);
				// the resource is a sub coordinator, so remove it from the
				// failed sub coordinators of tx to let this transaction complete.
				if (info.getResourceReference() instanceof CoordinatorXAResourceFactory) {
					CoordinatorXAResourceFactory cXAResFac = (CoordinatorXAResourceFactory) info.getResourceReference();
					tx.removeFailedSubCoordinator(cXAResFac.getSubTMInfo().cloneTMInfoExceptTime());
				}
			}
		} catch (Throwable ex) {
			if (notRecoveredXids != null) {
				notRecoveredXids.add(xid);
			}
			if (tx != null) {
				tx.addChildXid(xid, info);
			}
			if (logger.isLoggable(JeusMessage_TMRecovery0._1208_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1208_LEVEL, "TxRecoveryDelegator", "recoverAllTx", JeusMessage_TMRecovery0._1208,
						new Object[] { XidToString.getXidString(xid), TxStatus.getState(decision) }, ex);
			}
		}
	}

	/**
	 * Only transactions with no failed sub-coordinator are checked; checkChildXids then finishes
	 * those whose child lists are empty.
	 */
	protected void completeRecoveredTx(HashMap<GTID, IncompletedTx> recoveredTx) {
		if (recoveredTx == null) {
			return;
		}

		Iterator<IncompletedTx> i = recoveredTx.values().iterator();
		while (i.hasNext()) {
			// if there is failedSubCoordinator, there is no completion.
			IncompletedTx tx = i.next();
			if (tx.hasFailedSubCoordinators() == false) {
				checkChildXids(tx); 
			}
		}
	}

	/**
	 * Returns true for null or when no child branches remain. In that case it writes the done
	 * record and removes the transaction from the external Xid index, the OTS index when it has a
	 * resource, and the main list; otherwise it changes nothing and returns false.
	 */
	protected boolean checkChildXids(IncompletedTx tx) {
		if (tx == null) {
			return true;
		}

		if (tx.isChildsEmpty()) {
			// done
			logManager.logXaDone((XACommittingTx) tx.getHandback());
			// If it has an external Xid, remove it from XidList as well.
			Xid externalXid = tx.getExternalXid();
			if (externalXid != null) {
				// removeTxFromXidList throws a RuntimeException when a resource is passed but has
				// no OTS entry.
				removeTxFromXidList(externalXid, tx.getResource());
			}
			removeTxFromIncompletedTxList(tx);
			if (logger.isLoggable(JeusMessage_TM3._5827_LEVEL)) {
				logger.logp(JeusMessage_TM3._5827_LEVEL, "TxRecoveryDelegator", "checkChildXids", JeusMessage_TM3._5827, tx.getGTID());
			}

			return true;
		} else {
			// well, we need to keep these xids in tx.
			return false;
		}
	}

	/**
	 * Only Xids with the default format id are parsed; a global id too short for the GTID
	 * constructor makes it throw ArrayIndexOutOfBoundsException, and that case is logged and
	 * returns null like any other format.
	 */
	static GTID getGTIDFromXid(Xid xid) {
		if (xid.getFormatId() == XidImpl.DEFAULT_FORMAT_ID) {
			try {
				return new GTID(xid.getGlobalTransactionId());
			} catch (ArrayIndexOutOfBoundsException ex) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1209_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1209_LEVEL, "TxRecoveryDelegator", "recoverAllTx", JeusMessage_TMRecovery0._1209,
									XidToString.getXidString(xid));
				}
			}
		} else {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1209_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1209_LEVEL, "TxRecoveryDelegator", "recoverAllTx", JeusMessage_TMRecovery0._1209,
								XidToString.getXidString(xid));
			}

		}

		return null;
	}
	
	/**
	 * Holds the currentResourceRefs lock for the whole resync, so addCurrentResourceRef and
	 * removeAllCurrentResourceReferences wait until it finishes.
	 */
	public Map resyncCurrentXAResources() {
    	Map map = null;
		synchronized (currentResourceRefs) {
			map = resyncXAResources(currentResourceRefs, false);
		}
        return map;
	}

	// the map of references which failed for recovery is returned.
	public Map resyncXAResources(Map recoveredResourceMap, boolean removeResource) {
		// failedReferenceList has pairs of ReferenceInfo which has an instance of XAResourceFactory for recover.
		Map failedReferenceList = new Hashtable();
		// One open XAResource per distinct resource manager is kept here until the end; it is used
		// for the isSameRM duplicate check and then closed in the final loop.
		List oldXaResourceItems = new ArrayList();

		if (recoveredResourceMap == null) {
			return failedReferenceList;
		}

		// Shared across all references, so a transaction with branches on several resource
		// managers is checked for completion only after every reference has been scanned.
		HashMap<GTID, IncompletedTx> recoveredTx = new HashMap<GTID, IncompletedTx>();

		Iterator iterator = recoveredResourceMap.keySet().iterator();
		while (iterator.hasNext()) {
			ReferenceInfo reference = (ReferenceInfo) iterator.next();

			if (logger.isLoggable(JeusMessage_TMRecovery0._1201_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1201_LEVEL, "TxRecoveryDelegator", "createControlSessionContainer", JeusMessage_TMRecovery0._1201,
								reference);
			}

			// A reference whose factory cannot be resolved is skipped; it is neither counted as
			// failed nor removed.
			XAResourceFactory xaResourceFactory = findXAResouceFactory(reference);
			if (xaResourceFactory == null) {
				continue; 
			}

			// Locking the factory serializes this scan with resyncChildTx and forgetChildTx, which
			// lock the same factory around their resource use.
			synchronized (xaResourceFactory) {
				XAResource xaResource;
				try {
					xaResource = xaResourceFactory.getXAResource();
					if (xaResource == null) {
						// Turning a null resource into an exception sends it down the same failure
						// path as a factory error.
						throw new TMException("failed to get a XAResource. XAResource is null");
					}
				} catch (Exception e) {
					if (e instanceof XAResourceFactoryCreationException) {
						if (logger.isLoggable(JeusMessage_TMRecovery0._1238_LEVEL)) {
							logger.log(JeusMessage_TMRecovery0._1238_LEVEL,
									JeusMessage_TMRecovery0._1238, reference, e.getMessage());
						}
					} else {
						if (logger.isLoggable(JeusMessage_TMRecovery0._1211_LEVEL)){
							logger.log(JeusMessage_TMRecovery0._1211_LEVEL, JeusMessage_TMRecovery0._1211, reference, e.toString());
						}

						logger.log(Level.FINE, "", e);
					}
					failedReferenceList.put(reference, reference);
					continue;
				}

				// Only the first resource seen for each resource manager is scanned; later
				// references to the same manager take the else branch.
				if (!isAlreadyRecovered(xaResource, oldXaResourceItems)) {
					oldXaResourceItems.add(new XAResourceItem(xaResourceFactory, xaResource));
					Xid[] xids;
					try {
						// Whatever array this single scan call returns is processed in full by
						// recoverAllTx.
						xids = xaResource.recover(XAResource.TMSTARTRSCAN);
					} catch (Throwable ex) {
						if (ex instanceof XAException) {		
							if (((XAException)ex).errorCode == XAException.XAER_RMERR) {
								if (logger.isLoggable(JeusMessage_TMRecovery0._1237_LEVEL)) {
									logger.logp(JeusMessage_TMRecovery0._1237_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
											JeusMessage_TMRecovery0._1237, XidToString.getXAErrorCode(((XAException)ex).errorCode), ex);
								}

							} else if (logger.isLoggable(JeusMessage_TMRecovery0._1217_LEVEL)) {
								logger.logp(JeusMessage_TMRecovery0._1217_LEVEL, "TxRecoveryDelegator", "resyncXAResources",
										JeusMessage_TMRecovery0._1217, XidToString.getXAErrorCode(((XAException)ex).errorCode), ex);
							}
						}
						if (logger.isLoggable(JeusMessage_TMRecovery0._1212_LEVEL)) {
							logger.logp(JeusMessage_TMRecovery0._1212_LEVEL, "TxRecoveryDelegator", "resyncXAResources", JeusMessage_TMRecovery0._1212,
									xaResource, ex);
						}

						failedReferenceList.put(reference, reference);
						continue;
					}

					if (logger.isLoggable(JeusMessage_TMRecovery0._1203_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1203_LEVEL, "TxRecoveryDelegator", "resyncXAResources", JeusMessage_TMRecovery0._1203,
								new Object[] { xaResource, String.valueOf(xids.length) });
					}

					// The reference is removed only when every returned Xid resolved and removal
					// was requested; iterator.remove deletes it from the map that was passed in.
					if (recoverAllTx(xids, xaResource, reference, recoveredTx)) {
						if (removeResource) {
							logManager.logResourceDone((XACommittingTx) reference.getHandback());
							iterator.remove();
						}
					}
				} else {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1202_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1202_LEVEL, "TxRecoveryDelegator", "resyncXAResources", JeusMessage_TMRecovery0._1202,
								xaResource);
					}
					if (removeResource) {
						iterator.remove();
						logManager.logResourceDone((XACommittingTx) reference.getHandback());
					}
					if (xaResource != null) {
						xaResourceFactory.close(xaResource);
					}
				}
			}
		}//end of while loop

		// Transactions are completed only when no reference failed, since branches on a failed
		// resource were not seen in this pass.
		if (failedReferenceList.isEmpty()) {
			completeRecoveredTx(recoveredTx); 
		}

		recoveredTx.clear();
		// Each kept resource is closed under its own factory's lock, which matches the lock used
		// when it was opened.
		Iterator iter = oldXaResourceItems.iterator();
		while (iter.hasNext()) {
			XAResourceItem storedXaResourceItem = (XAResourceItem)iter.next();
			XAResourceFactory xaResourceFactory = storedXaResourceItem.getXaResourceFactory();
			synchronized (xaResourceFactory) {
				xaResourceFactory.close(storedXaResourceItem.getXaResource());
			}
		}
		oldXaResourceItems.clear();
		return failedReferenceList;
	}
	
	/**
	 * Uses the reference's own factory if set; otherwise takes the factory from the first
	 * recovered reference, and then the first current reference, with the same export name.
	 * Whatever it finds is stored back on the reference, so later lookups return it directly; it
	 * returns null when nothing matches.
	 */
	private XAResourceFactory findXAResouceFactory(ReferenceInfo referenceInfo) {
		if (referenceInfo == null) {return null;}
		XAResourceFactory xaResourceFactory = referenceInfo.getResourceReference();
		if (xaResourceFactory != null) { return xaResourceFactory;}
		
		String exportName = referenceInfo.getExportName();
		if (exportName == null) {return null;}
		
		synchronized (recoveredResourceRefs) {
			for (ReferenceInfo recoveredRef : recoveredResourceRefs.values()) {
				if (exportName.equals(recoveredRef.getExportName())) {
					xaResourceFactory = recoveredRef.getResourceReference();
					break;
				}	
			}
		}
		
		if (xaResourceFactory != null) {
			referenceInfo.setResourceReference(xaResourceFactory);
			return xaResourceFactory;
		}
		
		synchronized (currentResourceRefs) {
			for (ReferenceInfo currentRef : currentResourceRefs.values()) {
				if (exportName.equals(currentRef.getExportName())) {
					xaResourceFactory = currentRef.getResourceReference();
					break;
				}	
			}
		}
		if (xaResourceFactory != null) {
			referenceInfo.setResourceReference(xaResourceFactory);
			return xaResourceFactory;
		}
		
		return null;
	}
	
	/**
	 * Compares the resource with each kept resource through isSameRM; an XAException from that
	 * check is logged and counted as a mismatch, which causes a second scan of that manager.
	 */
	private boolean isAlreadyRecovered(XAResource currentXaResource, List oldXaResourceItems) {
		Iterator iter = oldXaResourceItems.iterator();
		while (iter.hasNext()) {
			XAResourceItem xaResourceItem = (XAResourceItem)iter.next();
			try {
				if (currentXaResource.isSameRM(xaResourceItem.getXaResource())) {
					return true;
				}
			} catch (XAException e) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1231_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1231_LEVEL,
							"TxRecoveryDelegator", "isAlreadyRecovered",
							JeusMessage_TMRecovery0._1231, new Object[] {
									XidToString.getXAErrorCode(e.errorCode),
									currentXaResource }, e);
				}
			}
		}
		
		return false;
	}

	/**
	 * Applies the transaction's decision to each child branch using a fresh XAResource that is
	 * closed in finally. An XAException is rethrown after the close, which stops the remaining
	 * children; other exceptions are printed and the loop goes on. The result is checkChildXids,
	 * so true means the transaction was completed and removed.
	 */
	public boolean resyncChildTx(IncompletedTx tx, Xid xid) throws XAException {
		byte decision = getDecision(tx);
		List childrenXids = tx.getChildXids();

		Iterator iter = childrenXids.iterator();
		while (iter.hasNext()) {
			XidInfo xidInfo = (XidInfo) iter.next();
			ReferenceInfo refInfo = xidInfo.getReferenceInfo();
			XAResourceFactory xaResourceFactory = refInfo.getResourceReference();
			Xid childXid = xidInfo.getXid();
			XAResource xaResource = null;
            synchronized(xaResourceFactory) {
                try {
                    if (logger.isLoggable(JeusMessage_TMRecovery0._1201_LEVEL)) {
                        logger.logp(JeusMessage_TMRecovery0._1201_LEVEL, "TxRecoveryDelegator", "createControlSessionContainer", JeusMessage_TMRecovery0._1201, refInfo);
                    }

                    xaResource = xaResourceFactory.getXAResource();
                    if (logger.isLoggable(JeusMessage_TMRecovery0._1213_LEVEL)) {
                        logger.logp(JeusMessage_TMRecovery0._1213_LEVEL, "TxRecoveryDelegator", "resyncChildTx", JeusMessage_TMRecovery0._1213,
                                new Object[] { TxStatus.getState(decision), XidToString.getXidString(childXid), XidToString.getXidString(xid), xaResource });
                    }
                    if (applyDecision(decision, childXid, xaResource)) {
                        refInfo.removePendingXid(childXid);
                        childrenXids.remove(xidInfo); // remove xidInfo in the list which belongs
                        // to tx.
                    }

                } catch (XAException e) {
                    // re-throw
                    if (logger.isLoggable(JeusMessage_TMRecovery0._1233_LEVEL)) {
                        logger.logp(JeusMessage_TMRecovery0._1233_LEVEL, "TxRecoveryDelegator", "isAlreadyRecovered",
                                JeusMessage_TMRecovery0._1233, XidToString.getXAErrorCode(e.errorCode), e);
                    }
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (xaResource != null) {
                        xaResourceFactory.close(xaResource);
                    }
                }
            }
		}

		return checkChildXids(tx);
	}

	/**
	 * Calls forget on each child branch, each with its own XAResource that is closed afterwards.
	 * Returns false if any forget fails; a null list returns true.
	 */
	public boolean forgetChildTx(List childrenXids, Xid xid) {
		boolean completionDone = true;
		if (childrenXids == null) {
			return completionDone;
		}
				
		Iterator iter = childrenXids.iterator();
		while (iter.hasNext()) {
			XidInfo xidInfo = (XidInfo) iter.next();
			ReferenceInfo refInfo = xidInfo.getReferenceInfo();
			XAResourceFactory xaResourceFactory = refInfo.getResourceReference();
			Xid childXid = xidInfo.getXid();
			XAResource xaResource = null;
			synchronized(xaResourceFactory) {
				try {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1201_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1201_LEVEL, "TxRecoveryDelegator", "createControlSessionContainer", JeusMessage_TMRecovery0._1201, refInfo);
					}
	
					xaResource = xaResourceFactory.getXAResource();
					if (logger.isLoggable(JeusMessage_TMRecovery0._1213_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1213_LEVEL, "TxRecoveryDelegator", "resyncChildTx", JeusMessage_TMRecovery0._1213,
								new Object[] { "forget", XidToString.getXidString(childXid), XidToString.getXidString(xid), xaResource });
					}
					xaResource.forget(childXid);
					refInfo.removePendingXid(childXid);
					childrenXids.remove(xidInfo); // remove xidInfo in the list which belongs
					// to tx.
	
				} catch (XAException e) {
					if (logger.isLoggable(JeusMessage_TMRecovery0._1233_LEVEL)) {
						logger.logp(JeusMessage_TMRecovery0._1233_LEVEL, "TxRecoveryDelegator", "isAlreadyRecovered",
								JeusMessage_TMRecovery0._1233, XidToString.getXAErrorCode(e.errorCode), e);
					}
					completionDone = false;
				} catch (Exception e) {
					e.printStackTrace();
					completionDone = false;
				} finally {
					if (xaResource != null) {
						xaResourceFactory.close(xaResource);
					}
				}
			}
		}
		return completionDone;
	}

	// decision 0 commits, 1 rolls back; any other decision is not applied.
	public static boolean applyDecision(byte decision, Xid xid, XAResource xaRsc) throws XAException {
		if (decision == 0) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1205_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1205_LEVEL, "TxRecoveryDelegator", "applyDecision", JeusMessage_TMRecovery0._1205,
						new Object[] { XidToString.getXidString(xid), xaRsc });
			}
			xaRsc.commit(xid, false);
			return true;
		} else if (decision == 1) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1206_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1206_LEVEL, "TxRecoveryDelegator", "applyDecision", JeusMessage_TMRecovery0._1206,
						new Object[] { XidToString.getXidString(xid), xaRsc });
			}
			xaRsc.rollback(xid);
			return true;
		} else if (decision == -1) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1207_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1207_LEVEL, "TxRecoveryDelegator", "applyDecision", JeusMessage_TMRecovery0._1207,
						XidToString.getXidString(xid));
			}
		}
		return false;
	}

	public static byte getDecision(IncompletedTx tx) {
		if (tx == null) {
			// no incompleted tx is known, so roll back.
			return 1;
		} else {
			return tx.getDecision();
		}
	}

	// is xid associated with this TM ?
	public static boolean isXidAssociatedWithThisTM(byte[] bqBase, Xid xid) {
		if (bqBase == null) { 
			return false;
		}
		
		int compareLength = bqBase.length - 4;
		if (compareLength <= 0) { 
			return false;
		}
		
		byte[] bq = xid.getBranchQualifier();
		if (bq != null && bq.length > compareLength) {
			for (int j = 0; j < compareLength; j++) {
				if (bqBase[j] != bq[j + 1]) { 
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * A probe IncompletedTx built from the LTID and time serves as the lookup key; returns null
	 * when no entry matches.
	 */
	IncompletedTx getIncompletedTx(long ltid, int time) {
		IncompletedTx tx = new IncompletedTx(ltid, time);
		tx = (IncompletedTx) incompletedTxList.get(tx);
		return tx;
	}

	/**
	 * Returns an array copied under the map lock, so callers can iterate it while the map changes.
	 */
	public ReferenceInfo[] getRecoveredXAResourceInfo() {
		synchronized (recoveredResourceRefs) {
			Collection set = recoveredResourceRefs.values();
			return (ReferenceInfo[]) set.toArray(new ReferenceInfo[set.size()]);
		}	
	}
	
	public ReferenceInfo[] getCurrentXAResourceInfo() {
		synchronized (currentResourceRefs) {
			Collection set = currentResourceRefs.values();
			return (ReferenceInfo[]) set.toArray(new ReferenceInfo[set.size()]);
		}
	}

	public IncompletedTx[] getAllIncompletedTx() {
		Collection collection = incompletedTxList.values();
		return (IncompletedTx[]) collection.toArray(new IncompletedTx[collection.size()]);
	}

	public boolean hasIncompletedTx() {
		return incompletedTxList.size() > 0;
	}

	/**
	 * Waits up to Integer.MAX_VALUE milliseconds, about 24.8 days.
	 */
	public final boolean waitForRecovery() {
		return waitForRecovery(Integer.MAX_VALUE);
	}
	
	// if current Thread is interrupted, it returns false.
	public final boolean waitForRecovery(long milliSeconds) {
		if (logger.isLoggable(JeusMessage_TMRecovery0._1214_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1214_LEVEL, "TxRecoveryDelegator", "waitForRecovery", JeusMessage_TMRecovery0._1214);
		}

		try {
			// True once the gate has opened, false on timeout; an interrupt also gives false.
			return startGate.await(milliSeconds, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
			if (logger.isLoggable(JeusMessage_TMRecovery0._1236_LEVEL)) {
				logger.logp(JeusMessage_TMRecovery0._1236_LEVEL, "TxRecoveryDelegator", "waitForRecovery", JeusMessage_TMRecovery0._1236, ie);
			}
			return false;
		}
	}

	/**
	 * Only references whose factory is not a CoordinatorXAResourceFactory count, so failures
	 * limited to sub-coordinators report false.
	 */
	public boolean failedRsrcRemains() {
		if (failedReferences != null && failedReferences.size() > 0) {
			Iterator iter = failedReferences.keySet().iterator();
			while (iter.hasNext()) {
				ReferenceInfo refInfo = (ReferenceInfo) iter.next();
				XAResourceFactory rsc = refInfo.getResourceReference();
				if (rsc instanceof CoordinatorXAResourceFactory == false) {
					return true; 
				}
			}
		}
		return false;
	}

	/**
	 * -1 means no first pass has produced a map yet, or destroy has cleared it.
	 */
	public int failedResourceSize() {
		if (failedReferences == null) { 
			return -1;
		}
		return failedReferences.size();
	}

	public void addCurrentResourceRef(ReferenceInfo key, ReferenceInfo value) {
		synchronized (currentResourceRefs) {
			currentResourceRefs.put(key, value);
		}
	}

	/**
	 * Writes the resource-done record for each current reference before clearing the map, all
	 * under the map lock.
	 */
	public void removeAllCurrentResourceReferences() {
		synchronized (currentResourceRefs) {
			Iterator iter = currentResourceRefs.keySet().iterator();
			while (iter.hasNext()) {
				ReferenceInfo info = (ReferenceInfo) iter.next();
				logManager.logResourceDone((XACommittingTx) info.getHandback());
			}
			currentResourceRefs.clear();
		}

	}

	/**
	 * An external Xid is indexed only for non-OTS Xids, or for OTS Xids that come with a resource,
	 * which is also indexed in the OTS list. If that Xid already mapped to another IncompletedTx,
	 * that older entry is removed from the main list before the new one is stored, so one Xid
	 * leads to one list entry.
	 */
	public void addIncompletedTx(IncompletedTx key, IncompletedTx value, Xid xid, ResourceImpl otsResource) {
		Object oldIncompletedTx = null;
		if (xid != null) {
			// if it is a global tx or a subtx.
			if (!(xid instanceof OTSXid)) {
				oldIncompletedTx = incompletedTxXidList.put(xid, value);
			}
			// if it is a ots tx or ots sub tx.
			else if (otsResource != null) {
				oldIncompletedTx = incompletedTxXidList.put(xid, value);
				incompletedOtsTxList.put(otsResource, value);
			}
		}

		if (oldIncompletedTx != null) {
			// we must remove IncompledTx information with that xid,
			// and must put IncompleteTx information with its tx
			incompletedTxList.remove(oldIncompletedTx);
			incompletedTxList.put(key, value);
		} else {
			incompletedTxList.put(key, value);
		}
	}

	/**
	 * When nothing matches the Xid's own format, the lookup is retried with a copy using the
	 * default format id and the same global id and branch qualifier.
	 */
	public IncompletedTx getTxFromXidList(Xid xid) {
		// with its own formatId
		IncompletedTx tx = (IncompletedTx) incompletedTxXidList.get(xid);
		
		if (tx == null && xid.getFormatId() != XidImpl.DEFAULT_FORMAT_ID) {
			// retry with formatId 9736
			Xid xidClone = new XidImpl(xid.getGlobalTransactionId(), xid.getBranchQualifier(), XidImpl.DEFAULT_FORMAT_ID);
			tx = (IncompletedTx) incompletedTxXidList.get(xidClone);
		}
		
		if (logger.isLoggable(JeusMessage_TMRecovery0._1215_LEVEL)) {
			logger.logp(JeusMessage_TMRecovery0._1215_LEVEL, "TxRecoveryDelegator", "getTxFromXidList", JeusMessage_TMRecovery0._1215,
					new Object[] { XidToString.getXidString(xid), tx });
		}

		return tx;
	}

	/**
	 * A non-null resource must have an OTS entry; if it does not, a RuntimeException is thrown
	 * after the Xid entry has already been removed.
	 */
	public IncompletedTx removeTxFromXidList(Xid xid, ResourceImpl resource) {
		IncompletedTx tx = (IncompletedTx) incompletedTxXidList.remove(xid);

		if (resource != null) {
			Object obj = incompletedOtsTxList.remove(resource);
			if (obj == null) {
				throw new RuntimeException("Internal error"); 
			}
		}

		return tx;
	}

	public IncompletedTx removeTxFromIncompletedTxList(IncompletedTx tx) {
		return (IncompletedTx) incompletedTxList.remove(tx);
	}

	public ReferenceInfo removeRecoveredResourceRef(ReferenceInfo info) {
		return recoveredResourceRefs.remove(info);
	}

	public Xid[] getIncompletedExternalXids() {
		Set xidSet = incompletedTxXidList.keySet();
		return (Xid[]) xidSet.toArray(new Xid[xidSet.size()]);
	}

	public void addRecorveredResourceRef(ReferenceInfo key, ReferenceInfo value) {
		recoveredResourceRefs.put(key, value);
	}

	/**
	 * A zero-time await on the gate; true while the first pass has not opened it, and false on
	 * interrupt.
	 */
	public boolean inRecovery() {
		try {
			return !startGate.await(0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * True for null or for a transaction that is no longer in the main list.
	 */
	public boolean isCompletedTx(IncompletedTx tx) {
		// if it is removed or doesn't exist
		return (tx == null) || !incompletedTxList.containsKey(tx);
	}

	/**
	 * Opens the gate so waiting threads return, interrupts the monitor so a sleeping retry ends
	 * through its InterruptedException path, then clears all indexes and the failed-reference map.
	 */
	public void destroy() {
		startGate.countDown();
		
		resourceMonitorThread.interrupt();
		
		incompletedTxList.clear();
		incompletedTxXidList.clear(); 
		incompletedOtsTxList.clear();
		recoveredResourceRefs.clear();	
		currentResourceRefs.clear();

		if (failedReferences != null) {
			failedReferences.clear();
			failedReferences = null;
		}
	}
	
	ResourceImpl[] getIncompletedOtsResources() {
		return (ResourceImpl[])incompletedOtsTxList.keySet().toArray(new ResourceImpl[incompletedOtsTxList.size()]);
	}
	
	public IncompletedTx getIncompletedOtsTx(ResourceImpl rsc) {
		return (IncompletedTx) incompletedOtsTxList.get(rsc);
	}
	
	public boolean isResourceMonitorThreadRunning() {
		return resourceMonitorThread.isRunning();
	}

	/**
	 * Keeps each opened resource with the factory that produced it, so the final loop of
	 * resyncXAResources closes it through that same factory under its lock.
	 */
	private static class XAResourceItem {
		private XAResourceFactory xaResourceFactory;
		private XAResource xaResource;
		
		public XAResourceItem(XAResourceFactory xaResourceFactory, XAResource xaResource) {
			this.xaResourceFactory = xaResourceFactory;
			this.xaResource = xaResource;
		}

		public XAResourceFactory getXaResourceFactory() {
			return xaResourceFactory;
		}

		public XAResource getXaResource() {
			return xaResource;
		}
	}
	
	/**
	 * Returns the existing monitor when the field is already set; during construction it is not
	 * yet set, so a new one is created.
	 */
	protected ResourceMonitor getResourceMonitor() {
		// if it indeed had an object before, just return that object.
		if (resourceMonitorThread == null)
			return new ResourceMonitor("Resource Monitor");
		else
			return resourceMonitorThread;
	}

	/**
	 * Daemon retry loop: while failed references or incomplete sub-transactions remain, it replays
	 * sub-transaction completion, sleeps, and resyncs the failed references, up to
	 * RECOVERY_RETRIAL attempts.
	 */
	protected class ResourceMonitor extends Thread {
		// count if resyncXAResource is called.
		private int retryCount = 0;
		/**
		 * doTxRecovery sets this to true before start, so isRunning reports true before run
		 * begins; it is cleared in finally when run ends.
		 */
		private boolean running = false;

		public ResourceMonitor(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				// Failed resource referencing and moreIncompletedSubTx.
				while ((failedReferences != null && failedReferences.size() > 0) || logManager.moreIncompletedSubTx()) {
					// With RECOVERY_RETRIAL of 3, at most three sleep-and-resync rounds run; the
					// fourth check breaks out of the loop.
					if (++retryCount <= JeusTMProperties.RECOVERY_RETRIAL) {
						if (logger.isLoggable(JeusMessage_TMRecovery0._1218_LEVEL)) {
							logger.logp(JeusMessage_TMRecovery0._1218_LEVEL, "TxRecoveryDelegator", "resyncXAResources", JeusMessage_TMRecovery0._1218,
									Integer.toString(retryCount));
						}
						// Sub-transaction completion is replayed before sleeping, in the same
						// round as the resync.
						if (logManager.moreIncompletedSubTx()) {
							// it completes dangling commit record.
							logManager.replayCompletionForSubTx();
						}
						Thread.sleep(JeusTMProperties.RECOVERY_INTERVAL);
						if (failedReferences != null && failedReferences.size() > 0) {
							// Passing true drops resolved references from failedReferences, and
							// the returned map replaces it, so the loop ends once it is empty and
							// no incomplete sub-transaction remains.
							failedReferences = resyncXAResources(failedReferences, true);
						}
					} else {
						break;
					}
				}

				// Reached after success or after the retries run out; in both cases log-recovered
				// entries are removed when the property is set.
				if (JeusTMProperties.REMOVE_INCOMPLETE_TX) {
					removeRecoveredIncompleteTxs(); 
				}
			} catch (InterruptedException ie) {
				if (logger.isLoggable(JeusMessage_TMRecovery0._1235_LEVEL)) {
					logger.logp(JeusMessage_TMRecovery0._1235_LEVEL, "TxRecoveryDelegator", "resyncXAResources", JeusMessage_TMRecovery0._1235,
							new String[] {String.valueOf(failedReferences != null ? failedReferences.size() : 0),
							String.valueOf(logManager.moreIncompletedSubTx())},
							ie);
				}
			} finally {
				running = false;
			}
		}
        
        public boolean isRunning() {
        	return running;
        }
	}
}
