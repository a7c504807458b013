/*
 * Call order matters: updateUI stores the notification id that showDialog later puts in its
 * request, so updateUI should run first for the answer to refer to the shown notification.
 * showDialog blocks on the user's answer, sends it through SettingsCalls.trustCertificate and
 * hands the pending response to the caller, while its own callback logs failures and opens the
 * error dialog only when the user chose to trust.
 */
package com.solnotix.core.scan.view;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.services.settings.TrustCertificateRequest;
import com.solnotix.controller.services.settings.TrustCertificateResponse;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.WarnUntrustedCertificateDialogView;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the dialog asking whether to trust a server certificate the controller met: shows
 * the controller's notification, passes the user's answer back and reports a failure to trust in
 * the error dialog.
 */
public class WarnUntrustedCertificateDialogPresenter {
    private static final CSLogger logger = Logger.getLogger(WarnUntrustedCertificateDialogPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final WarnUntrustedCertificateDialogView view;
    /**
     * Replaced on every updateUI call; showDialog reads whatever was stored last.
     */
    private String notificationId = "";

    public WarnUntrustedCertificateDialogPresenter(@NotNull ServiceProvider serviceProvider,
                                                   @NotNull WarnUntrustedCertificateDialogView view) {
        this.serviceProvider = serviceProvider;
        this.view = view;
    }

    /** Shows the notification: its title, its text and its additional sections as details. */
    public void updateUI(@NotNull NotificationMessage message) {
        notificationId = message.getId();
        // Each section becomes its title and content on two lines, or just its content when the
        // title is empty, with a blank line between sections: sections ("A", "x") and ("", "y")
        // give "A\nx\n\ny".
        final String details = message.getAdditionalContentList().stream()
                .map(content -> content.getTitle().isEmpty() ? content.getContent() : content.getTitle() + "\n" + content.getContent())
                .collect(Collectors.joining("\n\n"));
        view.setContent(message.getTitle(), message.getContent(), details);
    }

    /**
     * Opens the dialog, waits for the user's answer and passes it to the controller.
     *
     * @return the controller's answer
     */
    @NotNull
    public ListenableFuture<TrustCertificateResponse> showDialog() {
        final boolean trust = view.openAndAskTrust();
        // When the controller is not running this future is already failed, so onFailure runs at
        // once on this thread through directExecutor.
        final ListenableFuture<TrustCertificateResponse> response = SettingsCalls.trustCertificate(serviceProvider,
                TrustCertificateRequest.newBuilder().setNotificationId(notificationId).setTrust(trust).build());
        Futures.addCallback(response, new FutureCallback<TrustCertificateResponse>() {
            @Override
            public void onSuccess(TrustCertificateResponse result) {
                // A declined certificate needs no report; only a failed attempt to trust is shown
                // to the user.
                if (trust && !result.getSuccess()) {
                    showError(result.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                logger.warn("Passing the certificate decision to the controller failed", t);
                if (trust) {
                    showError(String.valueOf(t.getMessage()));
                }
            }
        }, MoreExecutors.directExecutor());
        return response;
    }

    /**
     * Callbacks may run on a non-UI thread, so the dialog is opened on the main thread; without a
     * DialogService nothing is shown.
     */
    private void showError(@NotNull String message) {
        final DialogService dialogService = serviceProvider.getService(DialogService.class);
        if (dialogService != null) {
            Fluent.beginOnMainThread().then(() -> dialogService.showUntrustedCertificateErrorDialog(message));
        }
    }
}
