// A stand-in for the host application server's managed thread pool (jeus.util.pool.ManagedThreadPool).
package jeus.util.pool;

public interface ManagedThreadPool {
	/** Runs the work on a pool thread; never blocks and never rejects while the pool is open. */
	void schedule(Work w);

	void shutdown();
}
