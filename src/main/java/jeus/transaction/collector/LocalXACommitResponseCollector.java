package jeus.transaction.collector;

import jeus.util.message.JeusMessage_TM0;

/**
 * {@link LocalXACommitResponseCollector} is the collector type which waits for byte type result. It extends {@link AbstractByteCollector} to
 * collect commit/rollback results of local transactions.
 * <p>
 * After setting the number of expected results with {@link #setTotalNum(int)}, the caller waits for the results with
 * {@link #waiting(long)}. Each result is reported with {@link #received(boolean)} method.
 * 
 */
public final class LocalXACommitResponseCollector extends AbstractByteCollector {
	/**
	 * Result value. 0 stands for COMMIT, 1 stands for ROLLBACK
	 */
	private byte response;

	/**
	 * Method reports the result of operation. <code>response</code> is set to the commit value (<code>0</code>) if
	 * <code>commit</code> is true and no earlier result was a rollback. Otherwise it is set to the rollback value (<code>1</code>).
	 * 
	 * @param commit
	 *            Result status of the commit/rollback operation
	 */
	public final synchronized void received(boolean commit) {
		if (commit && this.response != 1) {
			this.response = 0;
		} else {
			this.response = 1;
		}

		if (logger.isLoggable(JeusMessage_TM0._2202_LEVEL)) {
			logger.logp(JeusMessage_TM0._2202_LEVEL, "LocalXACommitResponseCollector", "received",
					JeusMessage_TM0._2202, (commit ? "commit" : "rollback"));
		}

		this.reduceTotalNum();
	}

	@Override
	protected final byte getResult() {
		return this.response;
	}
}
