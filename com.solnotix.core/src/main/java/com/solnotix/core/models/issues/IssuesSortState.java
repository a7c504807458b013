package com.solnotix.core.models.issues;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sort state of an issue table: the column identifier sorted by and the direction.
 *
 * @param sortField identifier of the sort column (one of the column names of
 *                  {@link com.solnotix.core.models.view.IssuesModelImpl}); null or unknown sorts by severity
 * @param isAscending true for ascending order
 */
public record IssuesSortState(@Nullable String sortField, boolean isAscending) {
    /**
     * Used when no sort state has been stored: most severe issues first.
     */
    @NotNull
    public static final IssuesSortState DEFAULT_SORT = new IssuesSortState(null, true);
}
