package com.solnotix.core.scan.view;

import com.solnotix.core.issues.presenters.ClipboardAction;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.view.ExportLogsView;
import com.solnotix.core.models.view.ScanDetailsPopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the popover with the details of an issue view's last scan: a header for the scan's
 * state and result, the notification's text, where the log is written, exporting the logs, the
 * remediation actions of a failed scan and a link back to the issue table.
 */
public class ScanDetailsPopoverPresenter extends ProviderBase {
    private final ScanDetailsPopoverView view;
    private final ScanDetailsModel model;
    @Nullable
    private RemediationComponentPresenter remediationPresenter;

    /**
     * @param onClose  hides the popover
     * @param filePath the file the scan concerns, or null for a scan of the workspace
     */
    public ScanDetailsPopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull ScanDetailsPopoverView view,
                                       @NotNull Runnable onClose, @Nullable ScanType scanType, @Nullable ScanState scanState,
                                       @Nullable ScanResult scanResult, @Nullable String filePath) {
        super(serviceProvider);
        this.view = view;
        // The model takes the constructor arguments once. Nothing here replaces it, so the header
        // drawn by showState reflects these values only.
        this.model = new ScanDetailsModel(scanType, scanState, scanResult, filePath);
        view.setModel(model);
        view.setOnCloseAction(onClose);
        view.setCloseButtonVisible(true);
        view.setOnCopyClicked(new ClipboardAction());
        view.setOnScanPathFolderClicked(ScanDetailsPopoverPresenter::openContainingFolder);
        // The log path shown is the Eclipse platform log, not a controller log.
        view.setLogPath(Platform.getLogFileLocation().toOSString());
        view.showMoreDetails();
        showState();
    }

    /**
     * Sets what the link back to the issue table does.
     */
    public void setShowIssuesTableClicked(@NotNull Runnable action) {
        view.setShowOldIssuesAction(action);
    }

    public void addExportLogsView(@NotNull ExportLogsView exportLogsView) {
        view.addExportLogsView(exportLogsView);
    }

    public void addRemediationPresenter(@NotNull RemediationComponentPresenter presenter) {
        // Kept so parseNotification can hand the notification on. A notification parsed before
        // this call gets no remediation actions.
        remediationPresenter = presenter;
        view.addRemediationView(presenter.getView());
    }

    /**
     * Shows the notification of the scan: its text as description, its remediation actions.
     */
    public void parseNotification(@Nullable NotificationMessage message) {
        // A null message adds nothing, not even an empty description.
        if (message == null) {
            return;
        }
        // An empty content falls back to the title. The description is empty only when both are.
        String description = message.getContent().isEmpty() ? message.getTitle() : message.getContent();
        view.addDescription(description);
        if (remediationPresenter != null) {
            remediationPresenter.showRemediations(message, isFailed());
        }
    }

    private boolean isFailed() {
        // Only a completed scan whose result is FAILED counts. Remediations of a queued or running
        // scan are shown as not failed.
        return model.getScanState() == ScanState.COMPLETE && model.getScanResult() == ScanResult.FAILED;
    }

    /**
     * The header follows the state: in progress while queued or running, else the result.
     */
    private void showState() {
        ScanState state = model.getScanState();
        // Without a state the whole feedback area is hidden, whatever the type or result.
        if (state == null) {
            view.hideFeedbackUI();
            return;
        }
        // Every type other than SCA, including null, is named as SAST.
        String scanName = Messages.getMessage(model.getScanType() == ScanType.SCA ? "DomainSCA" : "DomainSAST");
        // Every state other than COMPLETE shows as in progress.
        if (state != ScanState.COMPLETE) {
            view.setScanInProgressContent(MessageFormat.format(Messages.getMessage("ScanDetailsPopoverTitleInProgress"), scanName));
            view.setInProgressStatusIcon();
            return;
        }
        // A complete scan that carries no result shows as failed.
        ScanResult result = model.getScanResult() == null ? ScanResult.FAILED : model.getScanResult();
        switch (result) {
            case SUCCEEDED:
                view.setSuccessContent(MessageFormat.format(Messages.getMessage("ScanDetailsPopoverTitleSucceeded"), scanName));
                view.setSuccessStatusIcon();
                break;
            case CANCELLED:
                view.setScanCancelledContent(MessageFormat.format(Messages.getMessage("ScanDetailsPopoverTitleCancelled"), scanName));
                view.setCancelledIcon();
                break;
            case FAILED:
            // Any result not listed above also shows as failed.
            default:
                view.setFailedScanContent(MessageFormat.format(Messages.getMessage("ScanDetailsPopoverTitleFailed"), scanName));
                view.setFailureStatusIcon();
                break;
        }
    }

    /**
     * Opens the folder that holds the file in the system's file manager.
     */
    static void openContainingFolder(@Nullable String path) {
        // A scan of the workspace has no path, so clicking does nothing.
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        // A directory opens itself and a file opens its parent. A bare relative name has no
        // parent, so nothing opens.
        File folder = file.isDirectory() ? file : file.getParentFile();
        if (folder != null) {
            // SWT's Program.launch is run on the UI thread, so the click handler may call this
            // from any thread.
            Fluent.beginOnMainThread().then(() -> Program.launch(folder.getAbsolutePath()));
        }
    }
}
