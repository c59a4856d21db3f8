/*
 * Serves the CosTransactions RecoveryCoordinator for one resource registration. The constructor
 * builds a fixed object id, object() activates the servant in the shared OTS POA on its first call
 * and caches the reference, and destroy() deactivates it and clears the cache. replay_completion
 * reads no state of the servant except its GTID; it consults the live root coordinator, then the
 * log, and otherwise presumes rollback.
 */
package jeus.transaction.ots.impl;

import jeus.transaction.GTID;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.LogManager;
import jeus.transaction.ots.Configuration;
import jeus.transaction.root.RootCoordinator;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;

import org.omg.CORBA.INTERNAL;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.RecoveryCoordinatorHelper;
import org.omg.CosTransactions.RecoveryCoordinatorPOA;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.PortableServer.POA;

/**
 * The RecoveryCoordinator handed to a resource registered with a CoordinatorImpl. It answers replay_completion from
 * the live root coordinator, else from the in-doubt transactions of the log, else with StatusRolledBack (presumed
 * abort). Its object id is the GTID bytes followed by the registration sequence number.
 */
public class RecoveryCoordinatorImpl extends RecoveryCoordinatorPOA {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	private final GTID gtid;
	private final byte[] oid;
	private POA poa;
	private RecoveryCoordinator thisRef;

	public RecoveryCoordinatorImpl(GTID gtid, int seq) {
		this.gtid = gtid;
		this.oid = new byte[gtid.getByteLength() + 4];
		// toBytes writes the GTID from offset 0, and its return value is the offset where the
		// four-byte sequence number goes. A 20-byte GTID, for example, gives a 24-byte id with seq
		// in bytes 20 to 23, so each registration of one transaction gets its own id.
		ByteUtil.putInt(oid, gtid.toBytes(oid, 0), seq);
	}

	public Status replay_completion(Resource r) throws NotPrepared {
		if (logger.isLoggable(JeusMessage_OTS0._1201_LEVEL)) {
			logger.logp(JeusMessage_OTS0._1201_LEVEL, "RecoveryCoordinatorImpl", "replay_completion",
					JeusMessage_OTS0._1201, new Object[] { gtid, r });
		}

		RootCoordinator root = TMServer.getRootCoordinator(gtid.getLTID());
		// Root coordinators are looked up by LTID alone; comparing the full GTID keeps a root of
		// another transaction with the same LTID from answering.
		if (root != null && gtid.equals(root.getGTID())) {
			int status = root.getStatus();
			if (logger.isLoggable(JeusMessage_OTS0._1202_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1202_LEVEL, "RecoveryCoordinatorImpl", "replay_completion",
						JeusMessage_OTS0._1202, new Object[] { gtid, TxStatus.getState(status) });
			}
			return CoordinatorImpl.getTxStatus(status);
		}

		LogManager logManager = TMServer.getLogManager();
		// With no log manager the log is skipped and the answer falls through to presumed abort.
		IncompletedTx tx = logManager == null ? null : logManager.getIncompletedTx(gtid);
		if (tx != null) {
			byte decision = tx.getDecision();
			if (logger.isLoggable(JeusMessage_OTS0._1203_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1203_LEVEL, "RecoveryCoordinatorImpl", "replay_completion",
						JeusMessage_OTS0._1203, new Object[] { gtid, TxStatus.getState(decision) });
			}
			// Decisions 0 and 3 count as committed and -1 as unknown. Any other decision, like a
			// missing record, falls through to StatusRolledBack.
			if (decision == 0 || decision == 3) {
				return Status.StatusCommitted;
			} else if (decision == -1) {
				// this TM still waits for its own superior's decision
				return Status.StatusUnknown;
			}
		}
		return Status.StatusRolledBack;
	}

	public final synchronized RecoveryCoordinator object() {
		if (thisRef == null) {
			try {
				if (poa == null) {
					poa = Configuration.getPOA("OTSCoordinatorPOA");
				}
				// The POA assigns no ids itself, so the servant has to be activated under its own
				// oid. If this throws, thisRef stays null and the next call tries again.
				poa.activate_object_with_id(oid, this);
				thisRef = RecoveryCoordinatorHelper.narrow(poa.id_to_reference(oid));
			} catch (Exception exc) {
				if (logger.isLoggable(JeusMessage_OTS0._1204_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1204_LEVEL, "RecoveryCoordinatorImpl", "object",
							JeusMessage_OTS0._1204, exc);
				}
				INTERNAL internal = new INTERNAL("A JTS create_recoverycoordinator error occurred.");
				internal.initCause(exc);
				throw internal;
			}
		}
		return thisRef;
	}

	public final synchronized void destroy() {
		// Only an activated servant is deactivated; clearing thisRef afterwards lets object()
		// activate it again.
		if (poa != null && thisRef != null) {
			try {
				poa.deactivate_object(oid);
			} catch (Exception exc) {
				if (logger.isLoggable(JeusMessage_OTS0._1205_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1205_LEVEL, "RecoveryCoordinatorImpl", "destroy",
							JeusMessage_OTS0._1205, exc);
				}
			}
			thisRef = null;
		}
	}
}
