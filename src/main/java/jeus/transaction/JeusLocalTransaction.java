/*
 * Minimal contract for a local transaction that exposes only rollback.
 */
package jeus.transaction;

public interface JeusLocalTransaction {
	void rollback();
}
