package com.solnotix.core.issues.views.localView;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

import com.solnotix.core.issues.models.RemoteFilterModel;
import com.solnotix.core.models.IssueListBackgroundColor;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.scan.NoResultsMessage;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.IssuesView;
import com.solnotix.core.models.view.SidePanelContentTypeEnum;

/**
 * The local view: issues of the scans run from this workspace, with a scan header (run/cancel,
 * scan configuration) and a filter header.
 */
public interface LocalView extends IssuesView<RemoteIssue> {
    /** Covers the table with the message and a link; {@code failed} marks a failure. */
    void hideIssuesTableIssueLoadError(String message, String linkText, boolean failed);

    /**
     * Covers the table with the no-results message and a link.
     */
    void hideIssuesTableNoIssuesWarning(NoResultsMessage noResultsMessage, String linkText);

    void enableFilterIcon(RemoteFilterModel.FilterState state, long activeFilterCount, String filtersLabel);

    void setFilterAction(Runnable action);

    void setDetailsContentTitle(JPanel title);

    /**
     * Shows or hides the loading state of the table.
     */
    void setLoadingState(boolean isLoading);

    void reloadTable();

    /** Reports the state of the local scan; repeated reports of one state are ignored. */
    void updateScanState(ScanState scanState, ScanResult scanResult, String message);

    void switchDetailsContent(SidePanelContentTypeEnum sidePanelContentType);

    void updateColumns(List<ColumnModel> columnModelOrder);

    /**
     * The table pulls its data through this setter and the next three: row count, whether more
     * pages follow, the issue at a row index, and the next-page request.
     */
    void setRowCountSupplier(Supplier<Integer> rowCountSupplier);

    void setHasMorePagesSupplier(Supplier<Boolean> hasMorePagesSupplier);

    void setIssueSupplier(Function<Integer, RemoteIssue> rowSupplier);

    void setOnNextPageNeededAction(Runnable onNextPageNeededAction);

    /**
     * Called with the string of the scan details link the user clicks.
     */
    void setOnScanDetailsLinkClicked(Consumer<String> onScanDetailsLinkClicked);

    void setOnReloadIssuesLinkClicked(Runnable onReloadIssuesLinkClicked);

    /**
     * Background colour of the issue table.
     */
    void updateTableBackgroundColor(IssueListBackgroundColor color);

    /**
     * The scan header and the filter header inside this view; each has its own model and
     * callbacks.
     */
    LocalViewScanHeader getLocalViewScanControl();

    LocalViewFilterHeader getLocalViewFilterControl();
}
