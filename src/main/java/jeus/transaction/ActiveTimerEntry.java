/*
 * Scheduled task that asks its coordinator to handle an active timeout, printing any throwable
 * rather than letting it escape.
 */
package jeus.transaction;

import jeus.util.pool.ScheduleTask;

final class ActiveTimerEntry extends ScheduleTask {	
	private final Coordinator coord;
	public ActiveTimerEntry(Coordinator coord) {
		this.coord = coord;
	}

	public String toString() {
		return coord + " : ActiveTimer";
	}

	public void run() {
		try {
			coord.activeTimeout();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
