package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanResult;

import java.util.function.Consumer;

/**
 * View contract of the scan-based issue views (code analysis and open source): an issue table with
 * manual scan controls and the last scan's result.
 *
 * @param <TIssue> the issue type of the table
 */
public interface IssuesScanView<TIssue extends Issue> extends IssuesView<TIssue> {
    /** The domain whose issues the view shows. */
    Domain getDomain();

    /** Display name of the scan type selected in the view. */
    String getSelectedScanTypeName();

    /** Called with the scan type when the user starts a scan from the view. */
    void setRunScanAction(Consumer<ManualScanType> action);

    /** Called with the job id when the user cancels the running scan. */
    void setCancelScanAction(Consumer<String> action);

    /** The job the cancel button cancels. */
    void updateJobIdToCancel(String jobId);

    void setScanRunning(boolean running);

    /**
     * Reports whether a scan started from this view is running.
     */
    boolean isManualScanRunning();

    /**
     * The result and both messages describe the last manual scan; fuzzyTime is shown as given.
     */
    void updateLastManualScanResult(ScanResult result, String briefMessage, String detailedMessage, String fuzzyTime);

    void updateLastScanFuzzyTime(String fuzzyTime);

    /** Covers the table while a scan of the named tool runs. */
    void hideIssueTableScanInProgress(String scanName);

    /** Covers the table after a failed or cancelled scan. */
    void hideIssueTableScanError(boolean failed);

    /**
     * A scan view reports scan trouble with its own scan-state cover; the message and link are
     * not shown.
     */
    @Override
    default void hideIssueTableScan(String message, String linkText, boolean scanFailed) {
        // Only scanFailed reaches the view; message and linkText are dropped, so text meant for
        // the user needs another call.
        hideIssueTableScanError(scanFailed);
    }

    /**
     * When false the user cannot filter the table.
     */
    void updateFilterEnablement(boolean enableFilter);

    void setOpenScanDetailsPopoverAction(Runnable action);

    void setShowOldIssuesAction(Runnable action);

    void setSigmaWarningTop();

    void setScrollPaneBorder(boolean showBorder);
}
