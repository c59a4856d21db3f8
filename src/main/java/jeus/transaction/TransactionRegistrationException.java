package jeus.transaction;

import javax.transaction.SystemException;

/**
 * A sub-coordinator could not be registered with its root coordinator.
 */
public class TransactionRegistrationException extends SystemException {
	private static final long serialVersionUID = -1880460393125360512L;

	public TransactionRegistrationException() {
		super();
	}

	public TransactionRegistrationException(String s) {
		super(s);
	}
}
