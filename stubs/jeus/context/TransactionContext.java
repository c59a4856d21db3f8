// A stand-in for the host application server's per-thread transaction context (jeus.context.TransactionContext).
package jeus.context;

/** Whether the current thread may use UserTransaction: not while it runs a container-managed transaction. */
public final class TransactionContext {
	private static final ThreadLocal<Boolean> userTransactionAllowed = new ThreadLocal<>();

	private TransactionContext() {
	}

	public static boolean isUserTransactionAllowed() {
		return !Boolean.FALSE.equals(userTransactionAllowed.get());
	}

	/** false marks the current thread as running a container-managed transaction. */
	public static void setUserTransactionAllowed(boolean allowed) {
		if (allowed)
			userTransactionAllowed.remove();
		else
			userTransactionAllowed.set(Boolean.FALSE);
	}
}
