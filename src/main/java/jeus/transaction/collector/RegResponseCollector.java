package jeus.transaction.collector;

import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;

/**
 * {@link RegResponseCollector } is the collector type which waits for boolean type result of a sub-coordinator registration.
 *
 */
public final class RegResponseCollector {
	private static final transient JeusLogger logger;

	static {
		logger = JeusLogger.getLogger("jeus.transaction");
	}

	private int totalNum = 1;
	
	private boolean isSuccessful;

	public RegResponseCollector() {
		if (logger.isLoggable(JeusMessage_TM0._2601_LEVEL)) {
			logger.logp(JeusMessage_TM0._2601_LEVEL, "RegResponseCollector", "<init>",
					JeusMessage_TM0._2601);
		}
	}

	/**
	 * Called when the sub-coordinator was registered before. Sets total count to <code>0</code> if it was <code>1</code>
	 * and response status to <code>true(success)</code>.
	 *
	 * @param sub
	 *            sub-coordinator that was registered already.
	 */
	public final synchronized void alreadyRegistered(SubCoordinator sub) {
		if (logger.isLoggable(JeusMessage_TM0._2607_LEVEL)) {
			logger.logp(JeusMessage_TM0._2607_LEVEL, "RegResponseCollector", "alreadyRegistered",
					JeusMessage_TM0._2607, sub);
		}

		totalNum = (totalNum == 1) ? 0 : totalNum;
		isSuccessful = true;
	}

	/**
	 * Reports the registration response status and wakes up the waiting thread.<br/>
	 *
	 * @param isSuccessful
	 *            Response states.<br/>
	 *            <ul>
	 *            <li><code>true</code> - success</li>
	 *            <li><code>false</code> - fail</li>
	 *            </ul>
	 */
	public final synchronized void received(boolean isSuccessful) {
		if (logger.isLoggable(JeusMessage_TM0._2602_LEVEL)) {
			logger.logp(JeusMessage_TM0._2602_LEVEL, "RegResponseCollector", "received",
					JeusMessage_TM0._2602);
		}
		totalNum = (totalNum == 1) ? 0 : totalNum;
		this.isSuccessful = this.isSuccessful || isSuccessful;

		notify();
	}

	/**
	 * Thread that requests sub-coordinator registration waits for the result with timeout. After result is received, response status is returned.<br/>
	 * Returns true if a response was received and any reported status was true.
	 *
	 * @param timeout
	 *            waiting time.
	 *
	 * @return <code>true</code> : success
	 *         <code>false</code> : fail
	 */
	public final synchronized boolean check(long timeout) {
		if (logger.isLoggable(JeusMessage_TM0._2603_LEVEL)) {
			logger.logp(JeusMessage_TM0._2603_LEVEL, "RegResponseCollector", "check",
					JeusMessage_TM0._2603, String.valueOf(timeout));
		}

		if (totalNum == 0) {
			if (isSuccessful) {
				if (logger.isLoggable(JeusMessage_TM0._2604_LEVEL)) {
					logger.logp(JeusMessage_TM0._2604_LEVEL, "RegResponseCollector", "check",
							JeusMessage_TM0._2604);
				}
				return true;
			}
			return false;
		}
		long time = timeout;
		long lastTime = System.currentTimeMillis();

		do {

			try {
				this.wait(time);
			} catch (InterruptedException ex) {
			}

			if (totalNum == 0) {
				break;
			}

			long cTime = System.currentTimeMillis();
			time -= (cTime - lastTime);
			lastTime = cTime;
		} while (time > 0);

		if (totalNum == 0 && isSuccessful) {
			if (logger.isLoggable(JeusMessage_TM0._2606_LEVEL)) {
				logger.logp(JeusMessage_TM0._2606_LEVEL, "RegResponseCollector", "check",
						JeusMessage_TM0._2606);
			}
			return true;
		}

				if (logger.isLoggable(JeusMessage_TM0._2605_LEVEL)) {
					logger.logp(JeusMessage_TM0._2605_LEVEL, "RegResponseCollector", "check", JeusMessage_TM0._2605,
					String.valueOf(this.isSuccessful));
		}
		return false;
	}
}
