package jeus.transaction.collector;

import jeus.transaction.TMException;
import jeus.util.message.JeusMessage_TM0;

/**
 * {@link AbstractByteCollector} is the abstract collector type which waits for byte type result. It extends {@link AbstractCollector}
 * to add specific -waiting- method which waits for byte type result.
 * <p>
 * The meaning of the returned value is defined by each subclass through {@link #getResult()}.
 * 
 */
public abstract class AbstractByteCollector extends AbstractCollector {

	/**
	 * Get the result
	 */
	protected abstract byte getResult();

	/**
	 * Waits until all tasks are finished or the timeout elapses, and returns the gathered result.
	 * <p>
	 * Main difference between {@link AbstractByteCollector#waiting(long)} and {@link Object#wait(long)} is that
	 * {@link AbstractByteCollector#waiting(long)} returns the result given by {@link #getResult()}. If tasks are still pending
	 * after the timeout, a {@link TMException} is thrown.
	 *
	 */
	public final synchronized byte waiting(long timeout) throws TMException {
		if (logger.isLoggable(JeusMessage_TM0._1701_LEVEL)) {
			logger.logp(JeusMessage_TM0._1701_LEVEL, "AbstractCollector", "waiting", JeusMessage_TM0._1701,
					String.valueOf(timeout));
		}

		if (this.totalNum == 0) {
			byte value = getResult();
			if (logger.isLoggable(JeusMessage_TM0._1702_LEVEL)) {
				logger.logp(JeusMessage_TM0._1702_LEVEL, "AbstractCollector", "waiting", JeusMessage_TM0._1702,
						String.valueOf(value));
			}
			return value;
		}

		long time = timeout;
		long lastTime = System.currentTimeMillis();

		do {
			// ignore InterruptException
			try {
				wait(time);
			} catch (InterruptedException ex) {}

			if (this.totalNum == 0) {
				break;
			}
			long cTime = System.currentTimeMillis();
			time -= (cTime - lastTime);
			lastTime = cTime;
		} while (time > 0);

		// timed out
		if (this.totalNum != 0) {
			throw new TMException(JeusMessage_TM0._1703, String.valueOf(totalNum));
		}

		byte value = getResult();
		if (logger.isLoggable(JeusMessage_TM0._1704_LEVEL)) {
			logger.logp(JeusMessage_TM0._1704_LEVEL, "AbstractCollector", "waiting", JeusMessage_TM0._1704,
					String.valueOf(value));
		}
		return value;
	}

}
