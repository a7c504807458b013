package com.solnotix.core.models.issues.tabs.strategies;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.ColumnModel;
import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

/**
 * What differs between the issue tabs.
 */
public interface IssuesTabStrategy {
    /**
     * The tab this strategy was made for.
     */
    @NotNull
    SolnoTixIssuesTab getTab();

    /** Column definitions of the tab's issue table. */
    @NotNull
    ImmutableList<ColumnModel> getIssueTableColumns();
}
