package com.solnotix.core.services;

import com.solnotix.core.models.issues.PersistentState;

import org.jetbrains.annotations.NotNull;

/**
 * Upgrades persisted issue-view state written by older versions.
 */
public interface StateUpdateService {
    /**
     * Upgrades the state in place when it was written by an older version.
     */
    void upgradeIssueStateIfNecessary(@NotNull PersistentState state);
}
