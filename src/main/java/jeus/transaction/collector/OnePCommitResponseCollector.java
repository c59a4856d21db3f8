package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import jeus.util.message.JeusMessage_TM0;

/**
 * {@link OnePCommitResponseCollector } is the collector type which waits for byte type result. It extends {@link AbstractByteCollector} to
 * collect responses of one-phase-commit operation.
 * <p>
 * The coordinator waits for the result with {@link #waiting(long)}. Each sub-coordinator reports its result with
 * {@link #received(byte)}; the last received response is returned.
 * 
 * @see jeus.transaction.collector.AbstractCollector
 * @see AbstractByteCollector
 * 
 */
public final class OnePCommitResponseCollector extends AbstractByteCollector {
	/**
	 * Response received from a sub-coordinator
	 */
	private byte response;

	/**
	 * Method reports result of operation.
	 * 
	 * @param state
	 *            Response received from a sub-coordinator
	 */
	public final synchronized void received(byte state) {
		if (logger.isLoggable(JeusMessage_TM0._2302_LEVEL)) {
			logger.logp(JeusMessage_TM0._2302_LEVEL, "OnePCommitResponseCollector", "received", JeusMessage_TM0._2302,
					TxStatus.getState(state));
		}

		this.response = state;

		this.reduceTotalNum();
	}

	@Override
	protected final byte getResult() {
		return this.response;
	}
}
