// A stand-in for the host application server's schedulable timer task (jeus.util.pool.ScheduleTask).
package jeus.util.pool;

import java.util.concurrent.ScheduledFuture;

/** A task for ScheduledExecutor. cancel() may be called any number of times, before scheduling or after running. */
public abstract class ScheduleTask implements Runnable {
	private ScheduledFuture<?> future;
	private boolean cancelled;

	public abstract void run();

	/** Stops the task from running (again); returns false if it was already cancelled. */
	public synchronized boolean cancel() {
		if (cancelled)
			return false;
		cancelled = true;
		if (future != null)
			future.cancel(false);
		return true;
	}

	/** Called by ScheduledExecutor; a cancelled task is not scheduled. */
	synchronized void setFuture(ScheduledFuture<?> f) {
		if (future != null)
			future.cancel(false);
		future = f;
		if (cancelled)
			f.cancel(false);
	}

	synchronized boolean isCancelled() {
		return cancelled;
	}
}
