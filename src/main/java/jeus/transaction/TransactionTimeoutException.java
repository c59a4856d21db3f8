package jeus.transaction;

import javax.transaction.SystemException;

/**
 * The transaction associated with the current thread has timed out.
 */
public class TransactionTimeoutException extends SystemException {
	private static final long serialVersionUID = 6062873212560962347L;

	public TransactionTimeoutException() {
		super();
	}

	public TransactionTimeoutException(String s) {
		super(s);
	}
}
