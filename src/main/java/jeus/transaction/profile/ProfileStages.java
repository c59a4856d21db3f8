package jeus.transaction.profile;

public interface ProfileStages {
    // marker interface for stages for transaction profiling.
}
