package com.solnotix.core.scan;

import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Filters and sorts the issues of a tab by the tab's stored scope, search text and sort state, and
 * hands the result to the listeners (the tab's presenter).
 */
public interface IssueFilterService {
    /**
     * Filters and sorts the tab's issues again, off the UI thread; the listeners get the result.
     */
    @NotNull
    ListenableFuture<ImmutableList<Issue>> filterIssuesAsync(@NotNull SolnoTixIssuesTab tab);

    /** The issues the tab shows, in display order, as of the last filtering. */
    @NotNull
    ImmutableList<Issue> getFilteredIssues(@NotNull SolnoTixIssuesTab tab);

    /** Calls the listener with the tab and its issues after every filtering. */
    void addFilterListener(@NotNull BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener);

    /**
     * Stops later filterings from reaching the listener; it must be the same instance that was
     * added.
     */
    void removeFilterListener(@NotNull BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener);
}
