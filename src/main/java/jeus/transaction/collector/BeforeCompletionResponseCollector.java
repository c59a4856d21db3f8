package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import jeus.util.message.JeusMessage_TM0;

/**
 * {@link BeforeCompletionResponseCollector } is the collector type which waits for boolean type result. It extends {@link AbstractBooleanCollector} to
 * collect responses of the beforeCompletion operation.
 * <p>
 * Returns <code>true</code> if some of the received responses is <code>1</code> (rollback). Otherwise returns <code>false</code>.
 * 
 * @see jeus.transaction.collector.AbstractCollector
 * @see AbstractBooleanCollector
 * 
 */
public final class BeforeCompletionResponseCollector extends AbstractBooleanCollector {
	/**
	 * rollback value of result
	 */
	private boolean rollback;

	/**
	 * Returns the result
	 */
	@Override
	protected final boolean getResult() {
		return rollback;
	}

	/**
	 * Each sub-coordinator reports its beforeCompletion result.<br/>
	 * <code>rollback</code> value is set to <code>true</code> if the response is <code>1</code> (rollback).
	 * 
	 * @param state
	 *            Value of beforeCompletion result
	 */
	public final synchronized void received(byte state) {
		if (logger.isLoggable(JeusMessage_TM0._1802_LEVEL)) {
			logger.logp(JeusMessage_TM0._1802_LEVEL, "BeforeCompletionResponseCollector", "received",
					JeusMessage_TM0._1802, TxStatus.getState(state));
		}

		if (1 == state) {
			this.rollback = true;
		}

		this.reduceTotalNum();
	}
}
