package jeus.transaction;

import java.util.Map;

import javax.transaction.InvalidTransactionException;

/**
 * <p>
 * This class can be used to manage transaction context. Each tx-local
 * variable has a different value for each transaction.
 * 
 * <pre>
 *  Example :
 *	// X managed the connection and conn manage the transaction-local value.
 *	private final TransactionLocal conn = new TransactionLocal() {
 *		protected Object initialValue() {
 *			return X.getConnection();
 *		}
 *	};
 *
 *	public void query(String sql) {
 *		Connection x = (Connection) conn.get();
 *		...
 *	}
 *
 *	public void update(String sql) {
 *		Connection x = (Connection) conn.get();
 *		...
 *	}
 * </pre>
 */
public class TransactionLocal<T> {
    /**
     * Returns this transaction-local's initial value.
     * @return the initial value for this transaction-local.
     */
    protected T initialValue() {
        return null;
    }

    /**
     * Returns a transaction-local map associated with this thread.
     * @return a transaction-local map associated with this thread.
     * @throws IllegalStateException if no transaction is associated with this thread.
     */
    private Map getTxLocalMap() throws IllegalStateException {
        try {
            Coordinator coord = TMServer.getCoordinator();
            if (coord != null) return coord.getTransaction().getLocalMap();
        } catch (InvalidTransactionException e) {
        }
        throw new IllegalStateException("There is no active transaction.");
    }

    /**
     * Returns this transaction-local variable's value in this <i>thread</i>.
     * @return transaction-local variable's value in this transaction.
     * @throws IllegalStateException if no transaction is associated with this thread.
     */
    public T get() throws IllegalStateException {
        Map txLocalMap = getTxLocalMap();

        if (txLocalMap.containsKey(this)) {
            return (T) txLocalMap.get(this);
        }

        T value = initialValue();
        txLocalMap.put(this, value);
        return value;
    }

    /**
     * Sets this transaction-local's value in this <i>thread</i>.
     * @param value the value to be stored in transaction-local map in this thread.
     * @throws IllegalStateException if no transaction is associated with this thread.
     */
    public void set(T value) throws IllegalStateException {
        getTxLocalMap().put(this, value);
    }

    /**
     * Removes this transaction-local variable's value from this <i>thread</i>.
     * @throws IllegalStateException if no transaction is associated with this thread.
     */
    public void remove() throws IllegalStateException {
        getTxLocalMap().remove(this);
    }
}
