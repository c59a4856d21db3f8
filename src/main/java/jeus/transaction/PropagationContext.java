package jeus.transaction;

import java.io.Serializable;
import java.util.HashMap;

import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM2;

/**
 * Represents a propagation context that is used in context propagation.
 */

public final class PropagationContext implements Serializable {
	private final static transient JeusLogger logger =
			JeusLogger.getLogger("jeus.transaction");

	private final GTID gtid;
	private final long timeout;
	private final byte[] bytes;

	// read from, or written to, the optional flag byte that follows the timeout field
	private boolean needToRootRegister = true;

	// HASHMAP KEY TEXT
	public final static String TMINFO = "tminfo";

	/**
	 * Constructs a {@code PropagationContext} with specified transaction context. It contains additional global tx-id data,
	 * used in cross domain transaction that need to register with root coordinator
	 *
	 * @param bytes specifies data to be transfered
	 */
	public PropagationContext(byte[] bytes) {
		if (logger.isLoggable(JeusMessage_TM2._4701_LEVEL)) {
			logger.logp(JeusMessage_TM2._4701_LEVEL, "PropagationContext", "<init>", JeusMessage_TM2._4701,
					Utility.getDump(bytes));
		}

		this.bytes = bytes;

		if (bytes.length < SIZE_GTID_LENGTH_FIELD) {
			throw new IllegalArgumentException("propagation context too short: " + bytes.length);
		}

		int length = ByteUtil.convertToUnsignedShort(bytes, 0);
		if (length < 4 || length > bytes.length - SIZE_GTID_LENGTH_FIELD) {
			throw new IllegalArgumentException("invalid propagation context length: " + length);
		}
		byte[] result = new byte[length - 4];

		System.arraycopy(bytes, 2, result, 0, length - 4);

		timeout = ByteUtil.convertToInt(bytes, 2 + length - 4);

		// construct global tx-id
		gtid = new GTID(result);

		// handle need to root-register field (cross domain)
		if (bytes.length != length + 2) {
			needToRootRegister = (bytes[length + 2] & 1) != 0;
		}
	}

	/**
	 * Constructs a {@code PropagationContext} with specified transation's global id and timeout
	 * It contains additional global tx-id data, used in cross domain
	 * transaction that need to register with root coordinator.
	 *
	 * @param gtid      specifies transaction's global transaction identifier
	 * @param timeout   specifies transaction timeout in millisecond
	 * @param contextMap HashMap that contains TMInfo data needed to decide whether register to root-coordinator is needed
	 */

	public PropagationContext(GTID gtid, long timeout, HashMap<String, Object> contextMap) {
		if (logger.isLoggable(JeusMessage_TM2._4702_LEVEL)) {
			logger.logp(JeusMessage_TM2._4702_LEVEL, "PropagationContext", "<init>", JeusMessage_TM2._4702, new Object[] {gtid, String.valueOf(timeout)});
		}

		this.gtid = gtid;
		this.timeout = timeout;

		boolean originalProtocol = contextMap.isEmpty();

		// Need-to-root-register field add

		TMInfo subTMInfo = ((contextMap.get(TMINFO) == null) ? null : (TMInfo) contextMap.get(TMINFO));

		byte[] gtidBytes = gtid.toBytes();
		int length = gtidBytes.length;
		int originalResultLength = 2 + length + 4;

		int resultLength = originalProtocol ? originalResultLength : originalResultLength + 1; // add needToReoot field
		byte[] result = new byte[resultLength];

		ByteUtil.putUnsingedShort(result, 0, length + 4); // put short field

		// put global tx id
		System.arraycopy(gtidBytes, 0, result, 2, length);

		// put timeout
		ByteUtil.putInt(result, length + 2, (timeout > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) timeout));

		if (!originalProtocol) {

			// put need to root-register ADDITIONALLY
			byte info = 0;
			needToRootRegister = needToRootRegister(subTMInfo, gtid.getTMInfo());
			info |= (needToRootRegister ? 1 : 0); // set bit 0
			result[2 + length + 4] = info;
		}

		this.bytes = result;
	}

	/**
	 * Check whether this sub-tx needs to register to root-coordinator
	 *
	 * @param subTMInfo  TM information of sub-tx, extracted from context-map
	 * @param rootGTMInfo TM information of root-tx
	 */

	private boolean needToRootRegister(TMInfo subTMInfo, TMInfo rootGTMInfo) {
		TMInfo currentTMInfo = TMServer.getTMInfo(); // current TM info

		// If no sub TM info was given, or the current TM is not at the
		// location of the root TM, root-registration is needed
		if (subTMInfo == null || !currentTMInfo.isSameLocation(rootGTMInfo)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns GTID of this context.
	 *
	 * @return GTID of this context.
	 */
	public final GTID getGTID() {
		return gtid;
	}

	/**
	 * Returns timeout interval of transaction created at this context.
	 *
	 * @return {@code long} timeout interval
	 */
	public final long getTimeout() {
		return timeout;
	}

	/**
	 * Returns bytes of this context
	 *
	 * @return {@code byte[]} of this context
	 */
	public final byte[] getBytes() {
		return bytes;
	}

	/**
	 * Returns whether to register to root-coordinator is needed or not
	 *
	 * @return {@code true} if root-registration is needed
	 */

	public final boolean needToRootRegister() {
		return needToRootRegister;
	}

	/**
	 * Stringfy the context.
	 *
	 * @return a string representation of the object.
	 */
	public final String toString() {
		return gtid + " : " + timeout + " msec";
	}

	//
	// context fields length
	//

	/**
	 * Size of GID length filed in context
	 */
	public final static int SIZE_GTID_LENGTH_FIELD = 2;

	//
	// pre-defined context
	//

	/**
	 * Context of id NullTransactionContext
	 */
	public final static int TYPE_NULL_CTX = -1;
	/**
	 * Context of id UnspecifiedContext(without xid)
	 */
	public final static int TYPE_UNSPECIFIED_CTX = -2;
	/**
	 * Context of id UnspecifiedContext(with xid)
	 */
	public final static int TYPE_UNSPECIFIED_CTX_WITH_XID = -3;
}
