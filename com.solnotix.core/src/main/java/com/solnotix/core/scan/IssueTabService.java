package com.solnotix.core.scan;

import com.solnotix.core.models.tabs.SolnoTixTab;

import org.jetbrains.annotations.NotNull;

/**
 * Told which issue tabs are open, so the core keeps their contents current.
 */
public interface IssueTabService {
    /** A tab was opened or focused. */
    void tabAdded(@NotNull SolnoTixTab tab);

    /** A tab was closed or left. */
    void tabRemoved(@NotNull SolnoTixTab tab);

    /**
     * Whether the tab counts as open after the tabAdded and tabRemoved calls so far.
     */
    boolean isTabOpen(@NotNull SolnoTixTab tab);
}
