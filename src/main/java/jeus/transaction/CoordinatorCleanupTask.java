/*
 * Periodic sweep over the local and sub-coordinator lists. It rolls back and destroys coordinators
 * whose active timeout has fired once they have outlived their own timeout plus destroyTimeout.
 */
package jeus.transaction;

import java.util.Vector;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM4;
import jeus.util.pool.ScheduleTask;

public class CoordinatorCleanupTask extends ScheduleTask {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private final long destroyTimeout;

	public CoordinatorCleanupTask(long destroyTimeout) {
		this.destroyTimeout = destroyTimeout;
	}

	public void run() {
		try {
			cleanup(ThreadContexts.getLocalCoordinatorList());
			cleanup(ThreadContexts.getSubCoordinatorList());
		} catch (Throwable t) {}
	}

	private void cleanup(Vector<Coordinator> coordinators) {
		if (coordinators == null)
			return;

		for (Coordinator coord : coordinators) {
			try {
				GTID gtid = coord.getGTID();
				long elapseSinceBegin = coord.getElapseSinceBegin();
				long timeout = coord.getTimeout();
				// Coordinators without a GTID are skipped, and so are those whose GTID never had
				// its active-timeout flag set.
				if (gtid == null)//invalid coordinator
					continue;
				if (!gtid.isActiveTimedOut())
					continue;

				// For example, with destroyTimeout 60000 and timeout 30000, a coordinator is
				// removed once 90000 has elapsed since begin.
				if (elapseSinceBegin >= destroyTimeout + timeout) {
					if (logger.isLoggable(JeusMessage_TM4._7500_LEVEL))
						logger.log(JeusMessage_TM4._7500_LEVEL, JeusMessage_TM4._7500, new String[] { gtid.toString(), String.valueOf(timeout), String.valueOf(elapseSinceBegin) });
					// Rollback state errors and manager errors are ignored so that destroy still
					// runs.
					try {
						coord.rollback();
					} catch (IllegalStateException ise) {
						//ignore
					} catch (TMException e) {
						//ignore
					}
					coord.destroy();
				}
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_TM4._7501_LEVEL))
					logger.log(JeusMessage_TM4._7501_LEVEL, JeusMessage_TM4._7501, coord, t);
			}
		}
	}
}
