package com.solnotix.core.issues.models;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.view.IssuesModelImpl;

/**
 * Orders the rows of the team and local views by the column the user sorted on.
 */
public final class RemoteIssueOrder {
    private RemoteIssueOrder() {
    }

    /**
     * Returns the issues sorted by the state's column (a column header text): issue type,
     * location, first detection or server id; any other column sorts by impact, most severe
     * first when ascending.
     */
    @NotNull
    public static List<RemoteIssue> sort(@NotNull List<RemoteIssue> issues, @NotNull IssuesSortState sortState) {
        // The sort works on a copy, so the caller's list keeps its order.
        List<RemoteIssue> sorted = new ArrayList<>(issues);
        Comparator<RemoteIssue> comparator = comparatorFor(sortState.sortField());
        // List.sort is stable, so issues with equal keys keep their input order. Descending
        // reverses the whole comparator, including where missing dates fall.
        sorted.sort(sortState.isAscending() ? comparator : comparator.reversed());
        return sorted;
    }

    @NotNull
    private static Comparator<RemoteIssue> comparatorFor(String field) {
        // The field is compared with equals against the column constants. A null or unknown field
        // falls through to the impact order.
        if (IssuesModelImpl.REMOTE_COLUMN_TYPE.equals(field)) {
            // The comparison ignores case, so "abc" and "ABC" tie.
            return Comparator.comparing(RemoteIssue::getTypeDisplayText, String.CASE_INSENSITIVE_ORDER);
        }
        if (IssuesModelImpl.COLUMN_LOCATION.equals(field)) {
            return Comparator.comparing(RemoteIssue::getLocationDisplayText, String.CASE_INSENSITIVE_ORDER);
        }
        if (IssuesModelImpl.COLUMN_FIRST_DETECTED.equals(field)) {
            // A missing first-detection date counts as Instant.MIN. It comes first when ascending
            // and last when descending.
            return Comparator.comparing(issue -> issue.getFirstDetectedInstant() == null ? Instant.MIN : issue.getFirstDetectedInstant());
        }
        if (IssuesModelImpl.COLUMN_CID.equals(field)) {
            return Comparator.comparing(RemoteIssue::getExternalId);
        }
        return Comparator.comparing(RemoteIssue::getIssueImpact);
    }
}
