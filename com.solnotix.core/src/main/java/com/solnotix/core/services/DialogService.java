package com.solnotix.core.services;

import com.solnotix.controller.RemoteReference;
import com.solnotix.core.issues.models.SourceSelectionContextInfo;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal dialogs the core opens.
 */
public interface DialogService {
    /**
     * Shows the dialog to dismiss (triage) an issue.
     */
    void showDismissDialog(@NotNull Issue issue);

    /**
     * Shows the standard-edition registration dialog.
     *
     * @return true when the user registered
     */
    boolean showStandardEditionRegistrationDialog();

    /**
     * Lets the user pick a remote source.
     *
     * @return the selected source, or null when cancelled
     */
    @Nullable
    RemoteReference showSourceSelectionDialog(@NotNull String title, @Nullable RemoteReference source, @NotNull SourceSelectionContextInfo context);

    /**
     * Warns about an untrusted server certificate; {@code runOnClose} runs when the dialog closes.
     */
    void showUntrustedCertificateMessageDialog(@NotNull NotificationMessage message, @Nullable Runnable runOnClose);

    /**
     * Shows an error about an untrusted server certificate.
     */
    void showUntrustedCertificateErrorDialog(@NotNull String errorMessage);

    /**
     * Lets the user choose a scan configuration.
     *
     * @param selectedScanConfig the configuration selected at first
     * @return what the user chose
     */
    @Nullable
    ScanConfigurationsDialogResult showScanConfigurationsDialog(@Nullable String selectedScanConfig);
}
