package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.utils.Messages;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The issue-table model the core hands to the issue views. Also holds the column names (the
 * header texts, which identify the columns in stored column and sort states).
 *
 * @param <T> the issue type of the table
 */
public class IssuesModelImpl<T> implements IssuesModel<T> {
    /**
     * Read once when the class is initialised, so the header texts keep the language in effect
     * then.
     */
    public static final String COLUMN_TYPE = Messages.getMessage("IssuesColumnType");
    public static final String SCA_COLUMN_TYPE = Messages.getMessage("IssuesColumnComponent");
    public static final String REMOTE_COLUMN_TYPE = Messages.getMessage("IssuesColumnIssueType");
    public static final String COLUMN_LOCATION = Messages.getMessage("IssuesColumnLocation");
    public static final String COLUMN_FIRST_DETECTED = Messages.getMessage("IssuesColumnFirstDetected");
    public static final String COLUMN_DISMISSED_ON = Messages.getMessage("IssuesColumnDismissedOn");
    public static final String TOOL_TYPE = Messages.getMessage("IssuesColumnToolType");
    public static final String COLUMN_CID = Messages.getMessage("IssuesColumnCID");
    public static final String DOMAIN_COLUMN = Messages.getMessage("IssuesColumnDomain");

    /**
     * Guava's ImmutableList: the shown issues cannot change, and copyOf throws
     * NullPointerException on a null issue.
     */
    private final ImmutableList<T> issues;
    private final Consumer<IssuesSortState> sortAction;
    /**
     * Volatile so a selection or layout set on one thread is seen by readers on another without
     * locking.
     */
    private volatile int selectedIssueIndex;
    private volatile List<IssuesColumnState> columnsOrder;

    /**
     * @param issues             the issues in display order
     * @param selectedIssueIndex the selected row, or -1
     * @param columnsOrder       the column layout
     * @param sortAction         called when the user sorts
     */
    public IssuesModelImpl(@NotNull Collection<T> issues, int selectedIssueIndex, @NotNull List<IssuesColumnState> columnsOrder,
                           @NotNull Consumer<IssuesSortState> sortAction) {
        // Copied, so later changes to the caller's collection do not reach the table.
        this.issues = ImmutableList.copyOf(issues);
        // An index at or past the end becomes -1: index 3 with three issues selects nothing.
        this.selectedIssueIndex = selectedIssueIndex >= this.issues.size() ? -1 : selectedIssueIndex;
        // A shallow copy: the list is new, but the IssuesColumnState entries are shared and stay
        // mutable.
        this.columnsOrder = new ArrayList<>(columnsOrder);
        this.sortAction = sortAction;
    }

    @NotNull
    @Override
    public ImmutableList<T> getIssues() {
        // The immutable list itself; callers cannot change it.
        return issues;
    }

    @Nullable
    @Override
    public T getIssue(int index) {
        // Out-of-range rows, including -1, give null instead of throwing.
        return index >= 0 && index < issues.size() ? issues.get(index) : null;
    }

    @Override
    public int getSelectedIssueIndex() {
        return selectedIssueIndex;
    }

    @Override
    public void setSelectedIssueIndex(int index) {
        // Any index outside 0 to size-1 clears the selection, e.g. 5 with five issues gives -1.
        selectedIssueIndex = index >= 0 && index < issues.size() ? index : -1;
    }

    @NotNull
    @Override
    public List<IssuesColumnState> getColumnsOrder() {
        // The internal list, not a copy: changes made through it change this model.
        return columnsOrder;
    }

    @Override
    public void setColumnsOrder(@NotNull List<IssuesColumnState> columnsOrder) {
        // Copied, as in the constructor, so the caller's list stays separate.
        this.columnsOrder = new ArrayList<>(columnsOrder);
    }

    @NotNull
    @Override
    public Consumer<IssuesSortState> getSortAction() {
        return sortAction;
    }
}
