package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import jeus.util.message.JeusMessage_TM0;

/**
 * {@link FlushRequestResponseCollector} is the collector type which waits for boolean type result. It extends {@link AbstractBooleanCollector} to
 * collect responses of the flush request operation.
 * <p>
 * {@link #waiting(long)} returns <code>true</code> if some of the sub-coordinators returns <code>1</code> (rollback).
 * Otherwise returns <code>false</code>.
 * <p>
 * When each of the sub-coordinators reports its result, results are collected with {@link #received(byte)} method.
 *
 * @see AbstractCollector
 * @see AbstractBooleanCollector
 */
public final class FlushRequestResponseCollector extends AbstractBooleanCollector {
	/**
	 * Rollback flag
	 */
	private boolean rollback;

	public final synchronized void received(byte state) {
		if (logger.isLoggable(JeusMessage_TM0._2002_LEVEL)) {
			logger.logp(JeusMessage_TM0._2002_LEVEL, "FlushRequestResponseCollector", "received",
					JeusMessage_TM0._2002, TxStatus.getState(state));
		}
		if (state == 1) {
			this.rollback = true;
		}

		this.reduceTotalNum();
	}

	@Override
	protected final boolean getResult() {
		return this.rollback;
	}
}
