/*
 * Adds timeout notice, flush and reset callbacks to JTA synchronization.
 */
package jeus.transaction;

import javax.transaction.Synchronization;

public interface JeusSynchronization extends Synchronization {
	void timeOut(int timeout);
	void flush();
	void resetTransaction();
}
