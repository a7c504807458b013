package com.solnotix.core.scan;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the issues of the code-analysis and open-source tabs and keeps views and editor markers in
 * step with them.
 */
public interface IssueCoordinator {
    /** All issues of a tab, unfiltered. */
    @NotNull
    ImmutableList<Issue> getIssues(@NotNull SolnoTixIssuesTab tab);

    /**
     * Replaces the issues of a tab (the results of a scan), then refilters the tab and redraws the
     * editor markers.
     */
    @NotNull
    ListenableFuture<Void> setIssuesAsync(@NotNull SolnoTixIssuesTab tab, @NotNull Collection<? extends Issue> issues);

    /**
     * Shows the tab's current issues again.
     *
     * @param requester who asks, for the log; may be null
     */
    @NotNull
    ListenableFuture<Void> requestReloadIssuesAsync(@Nullable Object requester, @NotNull SolnoTixIssuesTab tab);

    /** Events of all code-analysis issues that lie in the file, for its editor markers. */
    @NotNull
    List<CodeEvent> getAllEvents(@NotNull String filePath);

    /** Drops all issues once no project is open any more; otherwise refilters the tabs. */
    void updateOnProjectOpen(boolean projectOpen);

    /** Redraws the editor markers of a file, e.g. after the selection changed. */
    @NotNull
    ListenableFuture<Void> refreshMarkersAsync(@NotNull String filePath);

    /**
     * Dismisses or restores an issue, then refilters its tab and redraws its file's markers.
     */
    @NotNull
    ListenableFuture<Void> setIssueDismissedAsync(@NotNull Issue issue, boolean dismissed);
}
