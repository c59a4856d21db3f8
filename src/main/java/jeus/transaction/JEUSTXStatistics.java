/*
 * Receiver for transaction statistics: counters for active, committed, rolled-back and timed-out
 * transactions, most with matching decrements, plus execution time.
 */
package jeus.transaction;

public interface JEUSTXStatistics {
	void incrementActiveCount();
	void decrementActiveCount();
	void incrementCommittedCount();
	void decrementCommittedCount();
	void incrementRolledbackCount();
	void decrementRolledbackCount();
	/**
	 * This counter has no decrement counterpart.
	 */
	void incrementIncompleteCommitCount();
	void incrementTimeOutRolledbackCount();
	void decrementTimeOutRolledbackCount();
	void incrementTimeOutCount();
	void decrementTimeOutCount();
	void incrementActiveTimeOutCount();
	void decrementActiveTimeOutCount();
	void incrementPrepareTimeOutCount();
	void decrementPrepareTimeOutCount();
	void incrementPreparedTimeOutCount();
	void decrementPreparedTimeOutCount();
	void incrementCommitTimeOutCount();
	void decrementCommitTimeOutCount();
	/**
	 * Takes a duration rather than a count.
	 */
	void addExecutionTime(long time);
}
