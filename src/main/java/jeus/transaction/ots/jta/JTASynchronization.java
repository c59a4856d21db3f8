/*
 * Wraps a CosTransactions Synchronization as a JTA Synchronization. beforeCompletion is forwarded
 * directly, and afterCompletion's status int is passed through CoordinatorImpl.getTxStatus before
 * after_completion is called.
 */
package jeus.transaction.ots.jta;

import jeus.transaction.ots.impl.CoordinatorImpl;

public class JTASynchronization implements javax.transaction.Synchronization {
    private org.omg.CosTransactions.Synchronization sync;

    public JTASynchronization(org.omg.CosTransactions.Synchronization syn) {
        this.sync = syn;
    }

    public void beforeCompletion() {
        sync.before_completion();
    }

    public void afterCompletion(int status) {
        sync.after_completion(CoordinatorImpl.getTxStatus(status));
    }
}
