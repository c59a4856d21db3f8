// A stand-in for the host application server's thread pool factory (jeus.util.pool.ManagedThreadPoolFactory).
package jeus.util.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.properties.JeusTMProperties;

public final class ManagedThreadPoolFactory {
	private ManagedThreadPoolFactory() {
	}

	/**
	 * A pool of up to JeusTMProperties.tmMax daemon threads with an unbounded queue. Core size equals
	 * the maximum (a smaller core with an unbounded queue would never grow past the core), and idle
	 * threads time out. The descriptor carries no settings here.
	 */
	public static ManagedThreadPool createServiceThreadPool(String name, ThreadPoolingDescriptor config) {
		int size = Math.max(1, JeusTMProperties.tmMax);
		AtomicInteger count = new AtomicInteger();
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<>(), r -> {
					Thread t = new Thread(r, name + "-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}, new ThreadPoolExecutor.DiscardPolicy()); // only after shutdown
		executor.allowCoreThreadTimeOut(true);
		return new ManagedThreadPool() {
			public void schedule(Work w) {
				executor.execute(() -> {
					try {
						w.run();
					} finally {
						w.release();
					}
				});
			}

			public void shutdown() {
				executor.shutdown();
			}
		};
	}
}
