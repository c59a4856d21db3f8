package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import jeus.util.message.JeusMessage_TM0;

/**
 * {@link FlushResponseCollector} is a collector type which waits for boolean type result. It extends {@link AbstractBooleanCollector} to
 * collect responses of flush operation.
 * <p>
 * Returns <code>true</code> if one of the sub-coordinators returns <code>1</code> (rollback).
 * Otherwise return <code>false</code>.
 *
 */
public final class FlushResponseCollector extends AbstractBooleanCollector {
	/**
	 * Rollback result flag
	 */
	private boolean rollback;

	@Override
	protected final boolean getResult() {
		return this.rollback;
	}

	public final synchronized void received(byte state) {
		if (logger.isLoggable(JeusMessage_TM0._2102_LEVEL)) {
			logger.logp(JeusMessage_TM0._2102_LEVEL, "FlushResponseCollector", "received", JeusMessage_TM0._2102,
					TxStatus.getState(state));
		}

		if (state == 1) {
			this.rollback = true;
		}

		this.reduceTotalNum();
	}
}
