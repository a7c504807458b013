package com.solnotix.core.models.view;

import com.solnotix.controller.CollectLogsResponse;

import java.util.function.Consumer;

/**
 * View contract of the export-logs panel (Troubleshooting page and scan-details popover).
 */
public interface ExportLogsView {
    /**
     * Takes any Model. Every export click must end in handleExportLogsResponse, success or
     * failure, or the spinner stays and the button stays disabled.
     */
    void setModel(Model model);

    /**
     * Sets what runs when the export button is clicked; the view shows its spinner and disables the
     * button until {@link #handleExportLogsResponse} is called.
     */
    void setExportLogsClicked(Runnable callback);

    /**
     * Shows the result of an export: the archive path on success, the reason otherwise. Re-enables
     * the export button.
     */
    void handleExportLogsResponse(String response, CollectLogsResponse.Status status);

    /**
     * Hides the result of the last export.
     */
    void hideFeedbackUI();

    /**
     * Sets what runs when the "open folder" button is clicked (receives the shown archive path).
     */
    void setOpenLogsFolderClicked(Consumer<String> callback);

    /**
     * Runs when the panel's size changes so the host can lay it out again.
     */
    void setOnSizeChanged(Runnable action);
}
