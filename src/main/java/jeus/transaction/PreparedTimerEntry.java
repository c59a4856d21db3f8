/*
 * Holds a scheduled timeout for a SubCoordinator. When the task runs, it passes itself back to the
 * coordinator's preparedTimeout, so the coordinator can tell which timer fired. The coordinator is
 * fixed at construction and returned by getCoordinator, which logs each access.
 */
package jeus.transaction;

import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.pool.ScheduleTask;

public final class PreparedTimerEntry extends ScheduleTask
{
	private final static transient JeusLogger logger = 
		JeusLogger.getLogger("jeus.transaction");

	private final SubCoordinator coord;

	public PreparedTimerEntry(SubCoordinator coord)
	{
		this.coord = coord;
	}

	public Coordinator getCoordinator()
	{
		if(logger.isLoggable(JeusMessage_TM3._5202_LEVEL))
		{
			logger.logp(JeusMessage_TM3._5202_LEVEL, "TimerEntry", "getCoordinator", JeusMessage_TM3._5202, coord);
		}
		return coord;
	}

	public String toString()
	{
		return coord + " : " + "PreparedTimer";
	}

	/**
	 * Any Throwable from the timeout handling is caught and printed here, so it does not escape
	 * into the scheduler's thread.
	 */
	public void run() {
		try {
			coord.preparedTimeout(this);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
