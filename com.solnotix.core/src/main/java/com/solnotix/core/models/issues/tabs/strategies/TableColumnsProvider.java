package com.solnotix.core.models.issues.tabs.strategies;

import com.solnotix.core.models.view.ColumnModel;
import com.google.common.collect.ImmutableList;

/**
 * The IDE's column definitions of the issue tables.
 */
public interface TableColumnsProvider {
    /**
     * One list for each issue tab of SolnoTixIssuesTab.
     */
    ImmutableList<ColumnModel> getCodeAnalysisColumns();

    ImmutableList<ColumnModel> getOpenSourceAnalysisColumns();

    ImmutableList<ColumnModel> getTeamViewColumns();

    ImmutableList<ColumnModel> getLocalViewColumns();

    /** Width of a column that defines none, or -1 to let the table decide. */
    int getDefaultWidth();

    /**
     * Single columns for callers that need them apart from the lists.
     */
    ColumnModel getSeverity();

    ColumnModel getPolicyViolations();
}
