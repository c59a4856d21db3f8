package jeus.transaction.collector;

import java.util.Vector;

import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM1;

/**
 * {@link PrepareResponseCollector } is the collector type which waits for byte type result. It extends {@link AbstractByteCollector} to
 * collect prepare responses of sub-coordinators.
 * <p>
 * Sub-Coordinator prepare result is handled as follows:<br/>
 * <code>0</code> : {@link #prepared} added<br/>
 * <code>1</code> : {@link #prepared} added and {@link #rollback} or-ed with <code>1</code><br/>
 * <code>2</code> : nothing added<br/>
 * <code>4</code> : {@link #rollback} or-ed with <code>1</code><br/>
 * <code>6</code> : {@link #prepared} added and {@link #localxa} added<br/>
 * <code>7</code> : {@link #localxa} added<br/>
 * <code>10</code> : {@link #prepared} added and {@link #rollback} or-ed with <code>9</code><br/>
 * 
 * @see jeus.transaction.collector.AbstractCollector
 * @see AbstractByteCollector
 * 
 */
public final class PrepareResponseCollector extends AbstractByteCollector {
	/**
	 * Prepared sub-coordinators
	 */
	private Vector prepared;

	/**
	 * Sub-coordinators that responded with <code>6</code> or <code>7</code>.
	 */
	private Vector localxa;

	/**
	 * Rollback flag
	 */
	private byte rollback = 0;

	/**
	 * Set once the prepared list has been handed out; later responders are rolled back and not added to it.
	 */
	private boolean returnList;

	/**
	 * Local transaction id used in rollbacking
	 */
	private long ltid;

	/**
	 * Sets total number and inits collections.
	 * 
	 * @param num
	 *            Total number
	 */
	@Override
	public final synchronized void setTotalNum(int num) {
		super.setTotalNum(num);

		prepared = new Vector(num);
		localxa = new Vector(num);
	}

	@Override
	protected final byte getResult() {
		return this.rollback;
	}

	/**
	 * Method is called for each sub-coordinator to report its prepare result. See the class description for the handling of each value.
	 * 
	 * @param subc
	 *            SubCoordinator reporting its prepare result
	 * @param state
	 *            SubCoordinator prepare result
	 */
	public final synchronized void received(TMInfo subc, byte state) {
		if (logger.isLoggable(JeusMessage_TM0._2402_LEVEL)) {
			logger.logp(JeusMessage_TM0._2402_LEVEL, "PrepareResponseCollector", "received", JeusMessage_TM0._2402,
					new Object[] { TxStatus.getState(state), subc });
		}

		if (returnList) {
			try {
				TMServer.getLink(subc).rollback(ltid);
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_TM1._3718_LEVEL)) {
					logger.logp(JeusMessage_TM1._3718_LEVEL, "PrepareResponseCollector", "received", JeusMessage_TM1._3718,
							new Object[] { subc, TMServer.getTMInfo().getGTID(ltid) }, ex);
				}
			}
			return;
		}

		switch (state) {
		case 0:
			if (logger.isLoggable(JeusMessage_TM0._2403_LEVEL)) {
				logger.logp(JeusMessage_TM0._2403_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2403);
			}
			prepared.add(subc);
			break;

		case 1:
			if (logger.isLoggable(JeusMessage_TM0._2404_LEVEL)) {
				logger.logp(JeusMessage_TM0._2404_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2404);
			}
			prepared.add(subc);
			this.rollback |= 1;
			break;

		case 2:
			if (logger.isLoggable(JeusMessage_TM0._2405_LEVEL)) {
				logger.logp(JeusMessage_TM0._2405_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2405);
			}
			break;

		case 4:
			if (logger.isLoggable(JeusMessage_TM0._2406_LEVEL)) {
				logger.logp(JeusMessage_TM0._2406_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2406);
			}
			this.rollback |= 1;
			break;

		case 6:
			if (logger.isLoggable(JeusMessage_TM0._2407_LEVEL)) {
				logger.logp(JeusMessage_TM0._2407_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2407);
			}
			prepared.add(subc);
			localxa.add(subc);
			break;

		case 7:
			if (logger.isLoggable(JeusMessage_TM0._2408_LEVEL)) {
				logger.logp(JeusMessage_TM0._2408_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2408);
			}
			localxa.add(subc);
			break;

		case 10:
			if (logger.isLoggable(JeusMessage_TM0._2411_LEVEL)) {
				logger.logp(JeusMessage_TM0._2411_LEVEL, "PrepareResponseCollector", "received",
						JeusMessage_TM0._2411);
			}
			prepared.add(subc);
			this.rollback |= 9;
			break;
		default:
			break;
		}

		this.reduceTotalNum();
	}

	/**
	 * Returns the list of sub-coordinators that prepared. After this call, sub-coordinators that still report a prepare result
	 * are rolled back with the given local transaction id.
	 *
	 * @return Prepare-success sub-coordinators
	 */
	public final synchronized Vector getPreparedList(long ltid) {
		if (logger.isLoggable(JeusMessage_TM0._2409_LEVEL)) {
			logger.logp(JeusMessage_TM0._2409_LEVEL, "PrepareResponseCollector", "getPreparedList",
					JeusMessage_TM0._2409, String.valueOf(prepared.size()));
		}

		this.ltid = ltid;
		this.returnList = true;

		return this.prepared;
	}

	/**
	 * Returns the sub-coordinators that responded with <code>6</code> or <code>7</code>.
	 *
	 * @return List of local XA sub-coordinators
	 */
	public final Vector getLocalXAList() {
		if (logger.isLoggable(JeusMessage_TM0._2410_LEVEL)) {
			logger.logp(JeusMessage_TM0._2410_LEVEL, "PrepareResponseCollector", "getLocalXAList",
					JeusMessage_TM0._2410, String.valueOf(localxa.size()));
		}
		return this.localxa;
	}

	/**
	 * Returns current prepare result status. Unlike {@link PrepareResponseCollector#waiting(long)} method, this method does not block calling thread.
	 * The value may differ from the final result while responses are still pending.
	 *
	 * @return Current prepare result status
	 */
	public final byte getCurrentResult() {
		return this.rollback;
	}
}
