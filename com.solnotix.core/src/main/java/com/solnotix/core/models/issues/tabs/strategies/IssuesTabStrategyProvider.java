package com.solnotix.core.models.issues.tabs.strategies;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;

import org.jetbrains.annotations.NotNull;

/**
 * Service handing out the strategy of each issue tab.
 */
public interface IssuesTabStrategyProvider {
    /**
     * Returns a strategy for every tab, never null.
     */
    @NotNull
    IssuesTabStrategy get(@NotNull SolnoTixIssuesTab tab);
}
