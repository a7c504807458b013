/*
 * Table sorter that reports each sort change to a replaceable consumer as a new sort state.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.IssuesSortState;

import java.util.function.Consumer;

public class IssuesTableSorter extends TableSorter {
    private Consumer<IssuesSortState> sortAction;
    
    public IssuesTableSorter(Consumer<IssuesSortState> sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void setSortState() {
        // Builds the state from the inherited column and direction, then hands it to whichever
        // action is currently set.
        IssuesSortState sortState = new IssuesSortState(sortColumn, isAscending);
        sortAction.accept(sortState);
    }

    public void setSortAction(Consumer<IssuesSortState> sortAction) {
        this.sortAction = sortAction;
    }

    public Consumer<IssuesSortState> getSortAction() {
        return sortAction;
    }
}
