package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * View contract of an issue table with its details panel; presenters drive it through these
 * methods.
 *
 * @param <TIssue> the issue type of the table
 */
public interface IssuesView<TIssue extends Issue> extends PopoverDisplayingView<IssuesModel<TIssue>> {
    /** Shows the model's issues, columns and selection. */
    void setModel(IssuesModel<TIssue> model);

    /** Re-reads the issues of the current model. */
    void updateIssues();

    /** Reports the model's issue count to the count listener. */
    void updateIssuesCount();

    /**
     * Takes a list of the base Issue type, not TIssue, so issues of any table type can be passed.
     */
    void updateIssueLineNumber(List<Issue> issues);

    /** Selects the model's selected row in the table. */
    ListenableFuture<Void> setSelectedIssueAsync();

    /**
     * The answer arrives through the future, so callers act on completion, not on return.
     */
    ListenableFuture<Boolean> isIssuesTableEmptyAsync();

    void setSortState(IssuesSortState sortState);

    void setColumnVisible(String identifier, boolean visible);

    void setUserSearchString(String searchString);

    /**
     * The callback gets the table's own issue type, so no cast is needed.
     */
    void setOnIssueSelectionAction(Consumer<TIssue> onIssueSelection);

    void setOnIssueDoubleClickAction(Runnable onIssueDoubleClick);

    void setOnIssueCountChanged(Consumer<Integer> onIssueCountChange);

    /**
     * Receives the state of every column whenever the columns change.
     */
    void setOnColumnsChangedAction(Consumer<List<IssuesColumnState>> onColumnsChange);

    void setUserSearchFilterAction(Consumer<String> action);

    void setCopyToClipboardAction(Consumer<String> action);

    void setIssueDetails(DetailViewComponent detailViewComponent);

    /**
     * Empty when no details component has been set.
     */
    Optional<DetailViewComponent> getIssueDetailsComponent();

    void resetScrollPane();

    /** Shows the warning pane over the table. */
    void showWarningMessage(WarningMessageView warningMessage);

    /**
     * Counterpart of showWarningMessage.
     */
    void hideWarningMessage();

    /**
     * Brings the table back after hideIssueTableScan covered it.
     */
    void showIssueTable();

    /**
     * Covers the table with a message (and a link), e.g. while issues load or after a failure.
     */
    void hideIssueTableScan(String message, String linkText, boolean scanFailed);

    /** The tab this view shows. */
    SolnoTixIssuesTab getTab();
}
