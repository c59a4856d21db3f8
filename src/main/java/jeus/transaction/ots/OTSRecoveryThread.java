package jeus.transaction.ots;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeus.transaction.TMInfo;
import jeus.transaction.TxStatus;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;
import jeus.util.properties.JeusTMProperties;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;

/**
 * Completes the OTS resources of in-doubt transactions found in the log: asks the superior of each resource (its
 * recorded RecoveryCoordinator) for the outcome and applies it, retrying every OTS_REPLAY_INTERVAL while the outcome
 * is unknown. Stops when interrupted.
 */
public class OTSRecoveryThread extends Thread {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	protected final TMInfo tmInfo;
	private final List<ResourceImpl> resources;
	private volatile boolean running;

	public OTSRecoveryThread(TMInfo tmInfo, String name, List<ResourceImpl> resources) {
		super(name);
		this.tmInfo = tmInfo;
		this.resources = new ArrayList<ResourceImpl>(resources);
		setDaemon(true);
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	@Override
	public void run() {
		try {
			if (logger.isLoggable(JeusMessage_OTS0._1112_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1112_LEVEL, "OTSRecoveryThread", "run", JeusMessage_OTS0._1112,
						Integer.valueOf(resources.size()));
			}
			while (!resources.isEmpty()) {
				for (Iterator<ResourceImpl> it = resources.iterator(); it.hasNext();) {
					if (isInterrupted()) {
						return;
					}
					if (replayCompletion(it.next())) {
						it.remove();
					}
				}
				if (!resources.isEmpty()) {
					Thread.sleep(JeusTMProperties.OTS_REPLAY_INTERVAL);
				}
			}
		} catch (InterruptedException e) {
			// stopped by the log manager
		} finally {
			running = false;
		}
	}

	/**
	 * Asks the superior of one OTS resource for the outcome of its transaction (replay_completion) and applies it
	 * to the resource. Shared with OtsDecisionWaitingTimer.
	 *
	 * @return false while the outcome is still unknown (ask again later), true when the resource is done with
	 */
	static boolean replayCompletion(ResourceImpl rsc) {
		OTSXid xid = rsc.getOTSXid();
		try {
			Resource ref = null;
			try {
				ref = rsc.object();
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_OTS0._1215_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1215_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1215, new Object[] { xid, rsc }, t);
				}
			}

			Status status;
			try {
				if (logger.isLoggable(JeusMessage_OTS0._1103_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1103_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1103, new Object[] { rsc, xid });
				}
				status = rsc.getRecoveryCoordinator().replay_completion(ref);
			} catch (OBJECT_NOT_EXIST e) {
				// the superior does not know the transaction any more: presumed abort
				if (logger.isLoggable(JeusMessage_OTS0._1113_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1113_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1113, xid, e);
				}
				status = Status.StatusRolledBack;
			} catch (SystemException e) {
				if (logger.isLoggable(JeusMessage_OTS0._1113_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1113_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1113, xid, e);
				}
				status = Status.StatusUnknown;
			} catch (NotPrepared e) {
				if (logger.isLoggable(JeusMessage_OTS0._1113_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1113_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1113, xid, e);
				}
				status = Status.StatusUnknown;
			}

			// OTS Status values are numbered like javax.transaction.Status
			String state = TxStatus.getState(status.value());
			if (logger.isLoggable(JeusMessage_OTS0._1106_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1106_LEVEL, "OTSRecoveryThread", "replayCompletion",
						JeusMessage_OTS0._1106, new Object[] { xid, state });
			}

			switch (status.value()) {
			case Status._StatusCommitted:
				if (logger.isLoggable(JeusMessage_OTS0._1108_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1108_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1108, xid);
				}
				rsc.commit();
				return true;
			case Status._StatusRolledBack:
			case Status._StatusRollingBack:
			case Status._StatusMarkedRollback:
				if (logger.isLoggable(JeusMessage_OTS0._1107_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1107_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1107, xid);
				}
				rsc.rollback();
				return true;
			case Status._StatusNoTransaction:
				if (logger.isLoggable(JeusMessage_OTS0._1110_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1110_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1110, new Object[] { state, xid });
				}
				rsc.rollback();
				return true;
			case Status._StatusCommitting:
				if (logger.isLoggable(JeusMessage_OTS0._1114_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1114_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1114, new Object[] { xid, rsc });
				}
				return false;
			default: // active, preparing, prepared or unknown: not decided yet
				if (logger.isLoggable(JeusMessage_OTS0._1109_LEVEL)) {
					logger.logp(JeusMessage_OTS0._1109_LEVEL, "OTSRecoveryThread", "replayCompletion",
							JeusMessage_OTS0._1109, xid);
				}
				return false;
			}
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_OTS0._1111_LEVEL)) {
				logger.logp(JeusMessage_OTS0._1111_LEVEL, "OTSRecoveryThread", "replayCompletion",
						JeusMessage_OTS0._1111, xid, t);
			}
			return true;
		}
	}
}
