package jeus.transaction;

import javax.transaction.RollbackException;

/**
 *  SystemRollbackException means a system transaction has been rolled back.
 */
public class SystemRollbackException extends RollbackException {
    /**
     * Constructs a SystemRollbackException.
     */
    public SystemRollbackException() {
    }

    public SystemRollbackException(String msg) {
        super(msg);
    }
}
