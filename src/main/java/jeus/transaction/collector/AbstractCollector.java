package jeus.transaction.collector;

import jeus.util.logging.JeusLogger;

/**
 * {@link AbstractCollector} is the base class that collects responses from multiple operation results. A caller that sends
 * requests to several parties waits for their results by using a class derived from {@link AbstractCollector}.
 * <p>
 * {@link AbstractCollector} works with {@link #totalNum} value. First, {@link #setTotalNum(int)} is called
 * to set total number of tasks. When each task is finished, {@link #reduceTotalNum()} is called to reduce {@link #totalNum} by one.<br/>
 * When {@link #totalNum} reaches zero, {@link #notify()} is called to wake up the waiting thread.
 *
 */
public abstract class AbstractCollector {
	static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * Total number which should be collected
	 */
	int totalNum = 1;

	/**
	 * Sets the total number of tasks.
	 * 
	 * @param num
	 *            Total number of tasks
	 */
	public synchronized void setTotalNum(int num) {
		this.totalNum = num;
	}

	/**
	 * reduces total num by one.
	 */
	final synchronized void reduceTotalNum() {
		this.totalNum--;
		if (totalNum == 0) {
			this.notify();
		}
	}

	/**
	 * Method reduces total number of tasks by <code>num</code>
	 * 
	 * @param num
	 *            Number of tasks to reduce from current total number-
	 */
	public final synchronized void reduceTotal(int num) {
		this.totalNum -= num;
	}
}
