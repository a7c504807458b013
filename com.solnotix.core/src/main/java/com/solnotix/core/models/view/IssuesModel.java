package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.IssuesSortState;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model behind an issue table: the shown issues in order, the selected row, the column layout and
 * what to do when the user sorts.
 *
 * @param <T> the issue type of the table
 */
public interface IssuesModel<T> extends Model {
    /** The shown issues, in display order. */
    @NotNull
    Collection<T> getIssues();

    /** The issue at a row, or null when there is none. */
    @Nullable
    T getIssue(int index);

    /** The selected row, or -1 when nothing is selected. */
    int getSelectedIssueIndex();

    /**
     * Implementations may reject an out-of-range index; IssuesModelImpl turns it into -1.
     */
    void setSelectedIssueIndex(int index);

    /**
     * Returns the layout entries themselves; changing their width or order changes the model.
     */
    @NotNull
    List<IssuesColumnState> getColumnsOrder();

    /**
     * Implementations may copy the list, so later edits to the list passed in need not show.
     */
    void setColumnsOrder(@NotNull List<IssuesColumnState> columnsOrder);

    /** Called with the new sort state when the user sorts the table. */
    @NotNull
    Consumer<IssuesSortState> getSortAction();
}
