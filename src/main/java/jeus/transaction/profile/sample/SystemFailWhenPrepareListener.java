package jeus.transaction.profile.sample;

import jeus.transaction.info.TransactionInfo;
import jeus.transaction.profile.CoordinatorProfileListener;

/**
 * Profile listener that kills the coordinator process right after the prepare phase, so the
 * branches are left prepared with the decision (a COMMIT record if all voted yes) already logged,
 * for recovery to finish. Every other callback is a no-op.
 */
public class SystemFailWhenPrepareListener implements CoordinatorProfileListener 
{
	public void beforePrepare(TransactionInfo transactioninfo) {}

	/**
	 * System.exit stops the whole JVM, not just this transaction. Status 0 reports a normal exit
	 * even though the shutdown is forced.
	 */
	public void afterPrepare(TransactionInfo transactioninfo) 
	{
		// after prepared, coordinator will be die.
		System.exit(0);
	}

	public void beforeSetDecision(TransactionInfo transactioninfo) {}

	public void afterSetDecision(TransactionInfo transactioninfo) {}

	public void beforeCommit(TransactionInfo transactioninfo) {}

	public void afterCommit(TransactionInfo transactioninfo) {}

	public void beforeOnePhaseCommit(TransactionInfo transactioninfo) {}

	public void afterOnePhaseCommit(TransactionInfo transactioninfo) {}

	public void beforeRollback(TransactionInfo transactioninfo) {}

	public void afterRollback(TransactionInfo transactioninfo) {}

	public void beforeDestroy(TransactionInfo transactioninfo) {}

	public void afterDestroy(TransactionInfo transactioninfo) {}

	public void beforeActiveTimeout(TransactionInfo transactioninfo) {}

	public void afterActiveTimeout(TransactionInfo transactioninfo) {}
}
