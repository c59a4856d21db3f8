package jeus.transaction;

/**
 * A javax.transaction.Transaction with the identity and timing of the global transaction.
 */
public interface Transaction extends javax.transaction.Transaction {
	/** The global transaction id (the external one when the transaction was imported). */
	byte[] getGlobalTransactionId();

	/** Milliseconds since the transaction began. */
	long getElapseSinceBegin();

	/** Milliseconds left before the active timeout. */
	long getRemainingTimeout();

	/** The active timeout in milliseconds. */
	long getTimeout();

	boolean isTimedOut();
}
