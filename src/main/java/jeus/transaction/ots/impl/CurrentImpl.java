/*
 * Local Current object that keeps no state. Each operation prints the calling thread's stack trace
 * to standard error, and those with a result return null, or 0 for get_timeout. begin, commit,
 * rollback, suspend and resume change no transaction association and throw none of their declared
 * exceptions.
 */
package jeus.transaction.ots.impl;

import org.omg.CORBA.LocalObject;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.Current;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.InvalidControl;
import org.omg.CosTransactions.NoTransaction;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SubtransactionsUnavailable;

/**
 * Extends LocalObject, so instances serve in-process callers only and cannot be passed as remote
 * references.
 */
public class CurrentImpl extends LocalObject implements Current {

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#begin()
     */
    public void begin() throws SubtransactionsUnavailable {
        Thread.dumpStack();
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#commit(boolean)
     */
    public void commit(boolean report_heuristics) throws NoTransaction, HeuristicMixed, HeuristicHazard {
        Thread.dumpStack();
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#rollback()
     */
    public void rollback() throws NoTransaction {
        Thread.dumpStack();
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#rollback_only()
     */
    public void rollback_only() throws NoTransaction {
        Thread.dumpStack();
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#get_status()
     */
    public Status get_status() {
        Thread.dumpStack();
        // Returns null rather than StatusNoTransaction, so callers have to handle a null status.
        return null;
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#get_transaction_name()
     */
    public String get_transaction_name() {
        Thread.dumpStack();
        return null;
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#set_timeout(int)
     */
    public void set_timeout(int seconds) {
        Thread.dumpStack();
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#get_timeout()
     */
    public int get_timeout() {
        Thread.dumpStack();
        // Returns zero whatever set_timeout was given, since set_timeout stores nothing.
        return 0;
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#get_control()
     */
    public Control get_control() {
        Thread.dumpStack();
        // No Control is ever returned here or by suspend, so a suspend and resume pair has nothing
        // to carry between them.
        return null;
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#suspend()
     */
    public Control suspend() {
        Thread.dumpStack();
        return null;
    }

    /* (non-Javadoc)
     * @see org.omg.CosTransactions.Current#resume(org.omg.CosTransactions.Control)
     */
    public void resume(Control which) throws InvalidControl {
        Thread.dumpStack();
    }

}
