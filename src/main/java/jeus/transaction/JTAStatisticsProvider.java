/*
 * Static front for statistics reporting. One JEUSTXStatistics instance is installed through the
 * setter, and every reporting method forwards to it, or does nothing while none is installed.
 * Callers can report events unconditionally, and an installed instance only sees events reported
 * after installation.
 */
package jeus.transaction;

public final class JTAStatisticsProvider {
	/**
	 * Null until setJeusTxStat is called; passing null later switches reporting off again.
	 */
	private static JEUSTXStatistics jeusTxStat;

	public static void setJeusTxStat(JEUSTXStatistics jeusTxStat) {
		JTAStatisticsProvider.jeusTxStat = jeusTxStat;
	}

	/**
	 * The null check makes reporting a no-op, rather than an error, before a statistics instance
	 * exists.
	 */
	public static void incrementActiveCount() {
		if (jeusTxStat != null) {
			jeusTxStat.incrementActiveCount();
		}
	}
	
	/**
	 * Decrements mirror the increments and are likewise dropped when no instance is installed.
	 */
	public static void decrementActiveCount() {
		if (jeusTxStat != null) {
			jeusTxStat.decrementActiveCount();
		}
	}
	
	public static void incrementCommittedCount() {
		if (jeusTxStat != null) {
			jeusTxStat.incrementCommittedCount();
		}
	}
	
	public static void decrementCommittedCount() {
		if (jeusTxStat != null) {
			jeusTxStat.decrementCommittedCount();
		}
	}
	
	public static void incrementRolledbackCount() {
		if (jeusTxStat != null) {
			jeusTxStat.incrementRolledbackCount();
		}
	}

	public static void decrementRolledbackCount() {
		if (jeusTxStat != null) {
			jeusTxStat.decrementRolledbackCount();
		}
	}

	/**
	 * The only counter here without a decrement method.
	 */
	public static void incrementIncompleteCommitCount() {
		if (jeusTxStat != null) {
			jeusTxStat.incrementIncompleteCommitCount();
		}
	}

	public static void incrementTimeOutRolledbackCount(){
		if (jeusTxStat != null) {
			jeusTxStat.incrementTimeOutRolledbackCount();
		}
	}
	
	public static void decrementTimeOutRolledbackCount(){
		if (jeusTxStat != null) {
			jeusTxStat.decrementTimeOutRolledbackCount();
		}
	}
	
	public static void incrementTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.incrementTimeOutCount();
		}
	}
	
	public static void decrementTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.decrementTimeOutCount();
		}
	}

	public static void incrementActiveTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.incrementActiveTimeOutCount();
		}
	}

	public static void decrementActiveTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.decrementActiveTimeOutCount();
		}
	}
	
	/**
	 * Prepare and prepared timeouts are separate counters, each with its own methods.
	 */
	public static void incrementPrepareTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.incrementPrepareTimeOutCount();
		}
	}
	
	public static void decrementPrepareTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.decrementPrepareTimeOutCount();
		}
	}
	
	public static void incrementPreparedTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.incrementPreparedTimeOutCount();
		}
	}
	
	public static void decrementPreparedTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.decrementPreparedTimeOutCount();
		}
	}
	
	public static void incrementCommitTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.incrementCommitTimeOutCount();
		}
	}
	
	public static void decrementCommitTimeOutCount(){
		if (jeusTxStat != null) {
			jeusTxStat.decrementCommitTimeOutCount();
		}
	}
	
	/**
	 * Forwards the caller's duration unchanged; no conversion happens here.
	 */
	public static void addExecutionTime(long duration) {
		if (jeusTxStat != null) {
			jeusTxStat.addExecutionTime(duration);
		}
	}
}
