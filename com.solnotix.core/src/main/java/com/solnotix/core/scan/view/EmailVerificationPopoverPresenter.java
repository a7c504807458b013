/*
 * Connects the e-mail verification popover to the licence service. The constructor sets an empty
 * model and hooks up each view action. Showing and resending both read the last registration the
 * service holds. Asynchronous checks and registrations report back through Guava callbacks that
 * update the view.
 */
package com.solnotix.core.scan.view;

import com.solnotix.core.license.LicenseService;
import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.EmailVerificationModel;
import com.solnotix.core.models.view.EmailVerificationPopoverView;
import com.solnotix.core.models.view.RegistrationFields;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import org.jetbrains.annotations.NotNull;

/**
 * The e-mail verification popover: refreshing asks the controller for the licence state; resending
 * repeats the registration made in this session, which makes the controller send the e-mail again.
 */
public class EmailVerificationPopoverPresenter extends ProviderBase {
    private final EmailVerificationPopoverView view;

    public EmailVerificationPopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull EmailVerificationPopoverView view,
                                             @NotNull Runnable onCloseAction) {
        super(serviceProvider);
        this.view = view;
        // The model starts empty. The e-mail address is filled in later by showEmail.
        view.setModel(new EmailVerificationModel());
        view.setOnCloseAction(onCloseAction);
        view.setOnContactSupportClicked(() -> PresenterActions.contactSupport(serviceProvider));
        view.setOnRefreshLicenseStatusAction(this::refreshLicenseStatus);
        view.setOnResendTrialEmailAction(this::resendTrialEmail);
        // Retrieving the e-mail runs the same lookup as a new notification, so both paths show the
        // same address.
        view.setOnRetrieveEmailAction(this::showEmail);
    }

    /**
     * The notification's contents are not read. Each call only redraws the address from the last
     * registration.
     */
    public void parseNotification(@NotNull NotificationMessage notificationMessage) {
        showEmail();
    }

    private void showEmail() {
        final RegistrationFields registration = getLicenseService().getLastRegistration();
        // With no registration on record, an empty address is shown instead of calling getEmail on
        // null.
        view.updateEmail(registration == null ? "" : registration.getEmail());
    }

    private void refreshLicenseStatus() {
        // With the direct executor, the callback runs on whichever thread completes the future.
        // The view updates happen there too.
        Futures.addCallback(getLicenseService().checkLicenseAsync(), new FutureCallback<StandardEditionLicense>() {
            @Override
            public void onSuccess(StandardEditionLicense license) {
                view.updateVerificationStatusUI(license.getLicenseState());
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                // A failed check is reported in the resend status area. String.valueOf turns a
                // null exception message into the text "null".
                view.updateResendTrialEmailStatusUI(false, String.valueOf(t.getMessage()));
            }
        }, MoreExecutors.directExecutor());
    }

    private void resendTrialEmail() {
        final RegistrationFields registration = getLicenseService().getLastRegistration();
        // Without a stored registration, nothing can be repeated. The user gets a message and the
        // licence service is never called.
        if (registration == null) {
            view.updateResendTrialEmailStatusUI(false, Messages.getMessage("EmailVerificationNoRegistration"));
            return;
        }
        Futures.addCallback(getLicenseService().registerAsync(registration), new FutureCallback<LicenseService.RegistrationResult>() {
            @Override
            public void onSuccess(LicenseService.RegistrationResult result) {
                // The controller's own success flag and message decide what the status area shows.
                view.updateResendTrialEmailStatusUI(result.isSuccess(), result.getMessage());
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                view.updateResendTrialEmailStatusUI(false, String.valueOf(t.getMessage()));
            }
        }, MoreExecutors.directExecutor());
    }

    @NotNull
    private LicenseService getLicenseService() {
        // The service is looked up on each call instead of being kept in a field.
        return getServiceProvider().getService(LicenseService.class);
    }
}
