package jeus.transaction.ots;

import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_OTS0;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusTMProperties;

/**
 * Waits for the superior's decision on an imported OTS transaction that this TM has prepared. When no commit or
 * rollback arrives within otsDecisionTO, asks the superior with replay_completion and applies the answer; while the
 * answer is unknown it asks again every OTS_REPLAY_INTERVAL.
 */
public final class OtsDecisionWaitingTimer extends ScheduleTask {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	private volatile ResourceImpl resource;
	private volatile boolean cancelled;

	public void startOtsDecisionWaitingTimer(ResourceImpl rsc) {
		resource = rsc;
		ScheduledExecutor.getInstance().schedule(this, JeusTMProperties.otsDecisionTO);
	}

	public void cancelOtsDecisionWaitingTimer() {
		cancelled = true;
		cancel();
	}

	public void run() {
		ResourceImpl rsc = resource;
		if (cancelled || rsc == null) {
			return;
		}
		if (logger.isLoggable(JeusMessage_OTS0._1102_LEVEL)) {
			logger.logp(JeusMessage_OTS0._1102_LEVEL, "OtsDecisionWaitingTimer", "run", JeusMessage_OTS0._1102, rsc);
		}
		if (!OTSRecoveryThread.replayCompletion(rsc) && !cancelled) {
			ScheduledExecutor.getInstance().schedule(this, JeusTMProperties.OTS_REPLAY_INTERVAL);
		}
	}

	public String toString() {
		return resource + " : OtsDecisionWaitingTimer";
	}
}
