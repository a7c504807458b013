package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * View contract of the dialog asking whether to trust a server certificate, driven by
 * {@link com.solnotix.core.scan.view.WarnUntrustedCertificateDialogPresenter}.
 */
public interface WarnUntrustedCertificateDialogView {
    /** Sets the heading, the explanation and the certificate details. */
    void setContent(@NotNull String title, @NotNull String message, @NotNull String details);

    /**
     * Opens the dialog on the UI thread and waits for the user's choice.
     *
     * @return true when the user chose to trust the certificate
     */
    boolean openAndAskTrust();
}
