// A stand-in for the host application server's shared timer service (jeus.util.pool.ScheduledExecutor).
package jeus.util.pool;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** One daemon ScheduledThreadPoolExecutor shared by all timers; cancelled tasks leave its queue at once. */
public final class ScheduledExecutor {
	private static final ScheduledExecutor instance = new ScheduledExecutor();

	private final ScheduledThreadPoolExecutor executor;

	private ScheduledExecutor() {
		AtomicInteger count = new AtomicInteger();
		executor = new ScheduledThreadPoolExecutor(Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
			Thread t = new Thread(r, "ScheduledExecutor-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		executor.setRemoveOnCancelPolicy(true);
	}

	public static ScheduledExecutor getInstance() {
		return instance;
	}

	/** Runs the task once after delayMs; a delay <= 0 means no timeout, so the task never fires. */
	public void schedule(ScheduleTask task, long delayMs) {
		if (delayMs <= 0 || task.isCancelled())
			return;
		task.setFuture(executor.schedule(task, delayMs, TimeUnit.MILLISECONDS));
	}

	/** Runs the task every periodMs, starting after initialDelayMs, until it is cancelled. */
	public void scheduleAtFixedRate(ScheduleTask task, long initialDelayMs, long periodMs) {
		if (task.isCancelled())
			return;
		task.setFuture(executor.scheduleAtFixedRate(task, Math.max(0, initialDelayMs), periodMs, TimeUnit.MILLISECONDS));
	}
}
