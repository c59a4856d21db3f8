package jeus.transaction.profile;

public interface ProfileListener {
    // marker interface for listeners for transaction profiling.
}
