// A stand-in for the host application server's pooled work unit (jeus.util.pool.Work).
package jeus.util.pool;

/** A unit of work for a ManagedThreadPool: the pool calls run() and then release(). */
public interface Work extends Runnable {
	String getName();

	void release();
}
