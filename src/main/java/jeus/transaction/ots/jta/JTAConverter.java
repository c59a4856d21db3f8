/*
 * Static helpers that map JTA integer codes onto CosTransactions enum values. One maps an
 * XAResource prepare result onto a Vote, and the other maps a javax.transaction.Status constant
 * onto a Status. Neither method throws; a code with no matching case falls to a default.
 */
package jeus.transaction.ots.jta;

import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.Vote;

public class JTAConverter {
    /**
     * XA_OK becomes VoteCommit and XA_RDONLY becomes VoteReadOnly; any other int, including an XA
     * error code, yields VoteRollback.
     */
    public static Vote getTxVote(int vote) {
	switch (vote) {
	case javax.transaction.xa.XAResource.XA_OK:
	    return Vote.VoteCommit; 
	case javax.transaction.xa.XAResource.XA_RDONLY:
	    return Vote.VoteReadOnly; 
	default: 
	    return Vote.VoteRollback;
	}
    }

    public static Status getTxStatus(int status) {
	switch (status) {
	case javax.transaction.Status.STATUS_ACTIVE:
	    return Status.StatusActive;
	case javax.transaction.Status.STATUS_COMMITTED:
	    return Status.StatusCommitted;
	case javax.transaction.Status.STATUS_COMMITTING:
	    return Status.StatusCommitting;
	case javax.transaction.Status.STATUS_MARKED_ROLLBACK:
	    return Status.StatusMarkedRollback;
	case javax.transaction.Status.STATUS_NO_TRANSACTION:
	    return Status.StatusNoTransaction;
	case javax.transaction.Status.STATUS_PREPARED:
	    return Status.StatusPrepared;
	case javax.transaction.Status.STATUS_PREPARING:
	    return Status.StatusPreparing;
	case javax.transaction.Status.STATUS_ROLLEDBACK:
	    return Status.StatusRolledBack;
	case javax.transaction.Status.STATUS_ROLLING_BACK:
	    return Status.StatusRollingBack;
	case javax.transaction.Status.STATUS_UNKNOWN:
	    return Status.StatusUnknown;
	// A code with no case of its own, such as an out-of-range int, reports StatusUnknown, the same
	// result as STATUS_UNKNOWN.
	default:
	    return Status.StatusUnknown;
	}
    }
}
