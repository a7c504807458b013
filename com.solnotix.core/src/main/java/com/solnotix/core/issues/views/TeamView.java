package com.solnotix.core.issues.views;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

import com.solnotix.core.issues.models.RemoteFilterModel;
import com.solnotix.core.issues.models.SourceDropdownComponentModel;
import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.IssuesView;
import com.solnotix.core.models.view.SidePanelContentTypeEnum;

/**
 * The team view: issues a server holds for the selected source, with a source drop-down, a
 * refresh/cancel icon and a status line.
 */
public interface TeamView extends IssuesView<RemoteIssue> {
    /** Places the source drop-down (and the refresh icon next to it) in the header. */
    void attachSourceSelectionComponent(DropdownOrButtonComponent<SourceDropdownComponentModel> component);

    /**
     * Both actions and both tooltips belong to the one refresh/cancel icon; setRefreshRunningState
     * decides which of them applies.
     */
    void setupRefreshButton(Runnable refreshAction, Runnable cancelRefreshAction, String refreshToolTip,
                            String cancelRefreshTooltip);

    /**
     * True while a refresh runs, so the icon offers cancel; false turns it back to refresh.
     */
    void setRefreshRunningState(boolean running);

    void setRefreshButtonEnabled(boolean refreshEnabled);

    /**
     * Reports that a requested cancel has finished.
     */
    void setCancelRefreshComplete();

    /**
     * Shows the filter icon in the given state with the count of active filters.
     */
    void enableFilterIcon(RemoteFilterModel.FilterState state, long activeFilterCount, String serverName);

    void setFilterAction(Runnable filterAction);

    /**
     * The table pulls its data: the row count, whether more pages exist, the issue at a row index,
     * and a callback that loads the next page.
     */
    void setupIssueTableCallbacks(Supplier<Integer> rowCountSupplier, Supplier<Boolean> hasMorePagesSupplier,
                                  Function<Integer, RemoteIssue> issueSupplier, Runnable onNextPageNeeded);

    void updateColumns(List<ColumnModel> columns);

    /** Sets the status icon; must precede {@link #setStatusText}. */
    void setStatusIcon(TeamViewPresenter.Status status);

    /** Sets the status line: a link followed by the text. */
    void setStatusText(String text, String linkText, boolean italicize);

    void setStatusToolTip(String toolTip);

    void setStatusLinkAction(Runnable linkAction);

    /** Shows the issues of the model after a page arrived. */
    void announceNewPageAvailable();

    /** Empties the table and asks for the first page again. */
    void reloadTable();

    /**
     * Text telling when the issues were last refreshed.
     */
    void setLastRefreshedText(String lastRefreshedTime);

    void setDetailsContentTitle(JPanel detailsTitlePanel);

    void switchDetailsContent(SidePanelContentTypeEnum contentType);
}
