/*
 * Turns transaction state codes into readable names for logs: one overload takes
 * javax.transaction.Status int codes, the other the internal byte codes for votes and decisions. A
 * value with no case keeps its number in the name, so getState(42) gives "UNDEFINED_STATUS(42)".
 */
package jeus.transaction;

import javax.transaction.Status;

/**
 * Names of transaction states (javax.transaction.Status codes) and of the internal vote/decision bytes,
 * for log and info texts.
 */
public final class TxStatus {
	private TxStatus() {
	}

	/** Name of a javax.transaction.Status code. */
	public static String getState(int status) {
		switch (status) {
		case Status.STATUS_ACTIVE:
			return "ACTIVE";
		case Status.STATUS_MARKED_ROLLBACK:
			return "MARKED_ROLLBACK";
		case Status.STATUS_PREPARED:
			return "PREPARED";
		case Status.STATUS_COMMITTED:
			return "COMMITTED";
		case Status.STATUS_ROLLEDBACK:
			return "ROLLEDBACK";
		case Status.STATUS_UNKNOWN:
			return "UNKNOWN";
		case Status.STATUS_NO_TRANSACTION:
			return "NO_TRANSACTION";
		case Status.STATUS_PREPARING:
			return "PREPARING";
		case Status.STATUS_COMMITTING:
			return "COMMITTING";
		case Status.STATUS_ROLLING_BACK:
			return "ROLLING_BACK";
		default:
			return "UNDEFINED_STATUS(" + status + ")";
		}
	}

	/** Name of an internal vote/response/decision byte. */
	public static String getState(byte state) {
		// The type of the argument picks the table: getState(4) gives "ROLLEDBACK", but
		// getState((byte) 4) gives "FAILED". Byte 8 has no case and gives "UNDEFINED_STATE(8)".
		switch (state) {
		case -1:
			return "NONE";
		case 0:
			return "COMMIT";
		case 1:
			return "ROLLBACK";
		case 2:
			return "READONLY";
		case 3:
			return "COMMITTED";
		case 4:
			return "FAILED";
		case 5:
			return "LOCAL_RESOURCE";
		case 6:
			return "PREPARED_WITH_LOCAL_RESOURCE";
		case 7:
			return "READONLY_EXCEPT_LOCAL_RESOURCE";
		case 9:
			return "ONE_PHASE_COMMITTED";
		case 10:
			return "SYSTEM_ROLLEDBACK";
		default:
			return "UNDEFINED_STATE(" + state + ")";
		}
	}
}
