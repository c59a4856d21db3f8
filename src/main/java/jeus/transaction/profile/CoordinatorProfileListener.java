/*
 * Defines the callbacks a profiling listener implements to be told of coordinator stages. Each
 * stage has a before and an after hook, covering prepare, decision, commit, one-phase commit,
 * rollback, destroy and active timeout.
 */
package jeus.transaction.profile;

import jeus.transaction.info.TransactionInfo;

/**
 * ProfileManager calls these methods only for a CoordinatorProfileStages stage. The
 * TransactionInfo passed in is null when no info could be built from the reported input.
 */
public interface CoordinatorProfileListener extends ProfileListener {
    public abstract void beforePrepare(TransactionInfo txInfo);
    public abstract void afterPrepare(TransactionInfo txInfo);
    public abstract void beforeSetDecision(TransactionInfo txInfo);
    public abstract void afterSetDecision(TransactionInfo txInfo);
    public abstract void beforeCommit(TransactionInfo txInfo);
    public abstract void afterCommit(TransactionInfo txInfo);
    public abstract void beforeOnePhaseCommit(TransactionInfo txInfo);
    public abstract void afterOnePhaseCommit(TransactionInfo txInfo);
    public abstract void beforeRollback(TransactionInfo txInfo);
    public abstract void afterRollback(TransactionInfo txInfo);
    public abstract void beforeDestroy(TransactionInfo txInfo);
    public abstract void afterDestroy(TransactionInfo txInfo);
    public abstract void beforeActiveTimeout(TransactionInfo txInfo);
    public abstract void afterActiveTimeout(TransactionInfo txInfo);
}
