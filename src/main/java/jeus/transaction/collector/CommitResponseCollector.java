package jeus.transaction.collector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.transaction.TMInfo;
import jeus.util.message.JeusMessage_TM0;

/**
 * Collects the commit responses of sub-coordinators and keeps track of the sub-coordinators whose commit failed.
 * 
 */
public final class CommitResponseCollector extends AbstractBooleanCollector {
	/**
	 * commit response
	 */
	private boolean done = true;

	/**
	 * sub-coordinators which returns fail in commit operation
	 */
	private final CopyOnWriteArrayList<TMInfo> failedSubCoordinators = new CopyOnWriteArrayList<TMInfo>();

	/**
	 * Records the commit response of a sub-coordinator. If not done, the overall result becomes false.
	 */
	public final synchronized void received(TMInfo tmInfo, boolean done) {
		if (logger.isLoggable(JeusMessage_TM0._1902_LEVEL)) {
			if (!done) {
				logger.logp(JeusMessage_TM0._1902_LEVEL, "CommitResponseCollector", "received",
						JeusMessage_TM0._1902);
			}
		}

		if (!done) {
			this.done = false;
		} else {
			// a sub-coordinator that committed is no longer counted as failed
			removeSubCoordinatorTMInfo(tmInfo);
		}

		this.reduceTotalNum();
	}
	
	@Override
	protected final boolean getResult() {
		return this.done;
	}

	public final void addSubCoordinatorTMInfo(TMInfo tmInfo) {
		if (tmInfo == null) {
			return;
		}
		failedSubCoordinators.add(tmInfo);
	}

	private final void removeSubCoordinatorTMInfo(TMInfo tmInfo) {
		if (tmInfo == null) {
			return;
		}
		failedSubCoordinators.remove(tmInfo);
	}

	public final List<TMInfo> getFailedSubCoordinators() {
		return new CopyOnWriteArrayList<TMInfo>(failedSubCoordinators);
	}
}
