package com.solnotix.core.models.view;

import com.solnotix.core.scan.view.ScanDetailsModel;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Popover with the details of the last scan of an issue view: a status header (in progress,
 * succeeded, failed, cancelled), a description, more details (log path, export logs), the
 * remediation section and a link back to the issue table.
 */
public interface ScanDetailsPopoverView {
    /**
     * Same close-action and close-button pair as PopoverContentView, which this interface does not
     * extend.
     */
    void setOnCloseAction(@NotNull Runnable onCloseAction);

    void setCloseButtonVisible(boolean isVisible);

    void setModel(@NotNull ScanDetailsModel model);

    /**
     * Called with the log path when the user clicks its copy button.
     */
    void setOnCopyClicked(@NotNull Consumer<String> onCopyAction);

    /**
     * This is the path that the copy and open-folder callbacks receive.
     */
    void setLogPath(@NotNull String logPath);

    /**
     * Runs the close handling as a click on the close button would.
     */
    void onCloseButtonClicked();

    /**
     * Called with the log path when the user clicks its open-folder button.
     */
    void setOnScanPathFolderClicked(@NotNull Consumer<String> openFilePath);

    void addExportLogsView(@NotNull ExportLogsView exportLogsView);

    /**
     * Takes no argument, unlike the log-path copy callback.
     */
    void setOnCommandCopyClicked(@NotNull Runnable copyCommandAction);

    void addRemediationView(@NotNull RemediationView remediationView);

    void addDescription(@NotNull String content);

    /**
     * Each of these four sets the header text for one scan outcome. Pair it with the matching
     * status icon below.
     */
    void setSuccessContent(@NotNull String titleText);

    void setFailedScanContent(@NotNull String titleText);

    void setScanCancelledContent(@NotNull String titleText);

    void setScanInProgressContent(@NotNull String titleText);

    /**
     * Clears the status header and collapses the optional sections.
     */
    void hideFeedbackUI();

    /**
     * Icons are set separately from the header text.
     */
    void setSuccessStatusIcon();

    void setFailureStatusIcon();

    void setInProgressStatusIcon();

    void setCancelledIcon();

    /**
     * The action that rebuilds the popover content.
     */
    void setOnRefreshUI(@NotNull Runnable action);

    /**
     * Collapses the section holding the log path and export logs.
     */
    void hideMoreDetails();

    void showMoreDetails();

    /**
     * Called when the user follows the link back to the issue table.
     */
    void setShowOldIssuesAction(@NotNull Runnable action);
}
