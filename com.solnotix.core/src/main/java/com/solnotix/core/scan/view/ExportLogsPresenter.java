/*
 * Drives the export-logs panel. The constructor wires the view's two buttons. An export click asks
 * for a folder on the UI thread and, unless the dialog is cancelled, builds a collect-logs request
 * naming that folder, plus the platform log file when one exists. The request goes to the
 * controller through SettingsCalls, and an Exception from that call is turned into a Failed
 * answer, so it still reaches the view as a failure message through handleExportLogsResponse. On
 * success the view receives the archive path, which comes back through the open-folder button to
 * openFolderOf.
 */
package com.solnotix.core.scan.view;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.CollectLogsRequest;
import com.solnotix.controller.CollectLogsResponse;
import com.solnotix.core.models.view.ExportLogsView;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the export-logs panel: asks where to save, has the controller collect its logs and
 * the IDE's log into a zip archive there, shows the result and opens the archive's folder.
 */
public class ExportLogsPresenter {
    private static final CSLogger logger = Logger.getLogger(ExportLogsPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final ExportLogsView view;

    /**
     * The model may be null and is handed to the view before the callbacks are wired. Both
     * callbacks are method references to this presenter, so the view keeps the presenter reachable
     * for as long as it holds them.
     */
    public ExportLogsPresenter(@NotNull ServiceProvider serviceProvider, @NotNull ExportLogsView view, @Nullable Model model) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        view.setModel(model);
        view.setExportLogsClicked(this::onExportLogsClicked);
        view.setOpenLogsFolderClicked(this::openFolderOf);
    }

    /** Runs on the UI thread when the export button is clicked. */
    private void onExportLogsClicked() {
        // A null result means the dialog was closed without choosing a folder. That case is
        // reported as a Failed status with the cancellation message, and no request is sent.
        final String directory = chooseDirectory();
        if (directory == null) {
            view.handleExportLogsResponse(Messages.getMessage("ExportLogsCancelled"), CollectLogsResponse.Status.Failed);
            return;
        }
        exportLogsTo(directory);
    }

    @Nullable
    private static String chooseDirectory() {
        final Display display = Display.getCurrent();
        final Shell shell = display != null ? display.getActiveShell() : null;
        // When there is no active shell, the dialog is parented to a newly created Shell instead.
        final DirectoryDialog dialog = shell != null ? new DirectoryDialog(shell) : new DirectoryDialog(new Shell(display));
        dialog.setMessage(Messages.getMessage("ExportLogsChooseFolder"));
        dialog.setFilterPath(System.getProperty("user.home"));
        return dialog.open();
    }

    /**
     * Has the controller write the logs archive into the directory and shows the result.
     *
     * @return the controller's answer (a failed answer when the call failed)
     */
    @NotNull
    public ListenableFuture<CollectLogsResponse> exportLogsTo(@NotNull String directory) {
        final CollectLogsRequest.Builder request = CollectLogsRequest.newBuilder().setDestinationDirectory(directory);
        final IPath ideLog = Platform.getLogFileLocation();
        // The platform log is added only when its location is known and it is an existing regular
        // file, so the request never names a log that isn't there.
        if (ideLog != null && ideLog.toFile().isFile()) {
            request.addAdditionalFiles(ideLog.toOSString());
        }
        // Any Exception from the collect call becomes a Failed response carrying the exception
        // text. String.valueOf turns a null message into the text "null", because a protobuf
        // setter rejects null.
        final ListenableFuture<CollectLogsResponse> response = Futures.catching(
                SettingsCalls.collectLogs(serviceProvider, request.build()), Exception.class,
                e -> CollectLogsResponse.newBuilder()
                        .setStatus(CollectLogsResponse.Status.Failed)
                        .setMessage(String.valueOf(e.getMessage()))
                        .build(),
                MoreExecutors.directExecutor());
        // With the direct executor this callback runs on whichever thread completes the future,
        // which need not be the UI thread.
        Futures.addCallback(response, new FutureCallback<CollectLogsResponse>() {
            @Override
            public void onSuccess(CollectLogsResponse result) {
                if (result.getStatus() == CollectLogsResponse.Status.Success) {
                    // On success the message slot carries the archive path, which the view can
                    // later pass to openFolderOf.
                    view.handleExportLogsResponse(result.getPath(), result.getStatus());
                } else {
                    logger.warn("Exporting the logs failed: " + result.getMessage());
                    view.handleExportLogsResponse(MessageFormat.format(Messages.getMessage("ExportLogsFailed"), result.getMessage()),
                            result.getStatus());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Only failures that the catching step above does not turn into an answer get
                // here, such as a thrown Error, and they are logged without updating the view.
                logger.error("Exporting the logs failed", t);
            }
        }, MoreExecutors.directExecutor());
        return response;
    }

    /**
     * Opens the folder that holds the archive: for example, an archive at logs/export.zip opens
     * logs.
     */
    private void openFolderOf(@NotNull String archivePath) {
        final File folder = new File(archivePath).getParentFile();
        // Three cases end in the same warning: a path with no parent, a parent that is not a
        // directory, or Program.launch reporting failure.
        if (folder == null || !folder.isDirectory() || !Program.launch(folder.getAbsolutePath())) {
            logger.warn("Could not open the folder of " + archivePath);
        }
    }
}
