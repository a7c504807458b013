/*
 * The constructor binds the dialog's action button to register and the license link to opening a
 * browser; showDialog then blocks until the dialog closes and returns the flag that the
 * registration callback last set. Each attempt locks the form, asks the LicenseService
 * asynchronously, and routes success, refusal and failure alike through onRegistrationResult.
 */
package com.solnotix.core.scan.view;

import com.solnotix.core.license.LicenseService;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.RegistrationFields;
import com.solnotix.core.models.view.RegistrationStatusIcon;
import com.solnotix.core.models.view.StandardEditionRegistrationDialog;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The standard-edition registration dialog: the form's fields go to the controller; while it
 * answers the form is locked. A refusal is shown in the controller's words and the form unlocks
 * for another try; an acceptance hides the register button and leaves only Close.
 */
public class StandardEditionRegistrationDialogPresenter extends ProviderBase {
    private final StandardEditionRegistrationDialog dialog;
    /**
     * Written from the registration callback, which may run on another thread, and read by
     * showDialog once the dialog closes; volatile makes that write visible there. It holds only
     * the outcome of the latest attempt.
     */
    private volatile boolean registered;

    public StandardEditionRegistrationDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull StandardEditionRegistrationDialog dialog,
                                                      @Nullable Model model) {
        super(serviceProvider);
        this.dialog = dialog;
        dialog.setModel(model);
        dialog.setButtonAction(this::register);
        dialog.setOnLicenseAgreementClicked(() -> PresenterActions.browse(serviceProvider, Messages.getMessage("LicenseTermsUrl")));
    }

    /** Opens the dialog; returns when it closes, telling whether the registration was accepted. */
    public boolean showDialog() {
        dialog.showDialog();
        return registered;
    }

    private void register(@NotNull RegistrationFields fields) {
        // Locking the fields and the button first keeps a second registration from starting while
        // one is pending; only a refusal unlocks them again.
        dialog.setFieldsEnablement(false);
        dialog.setRegistrationButtonEnablement(false);
        dialog.setStatus(RegistrationStatusIcon.Spinner, Messages.getMessage("RegistrationInProgress"));
        // With directExecutor the callback runs on whichever thread completes the future, so the
        // dialog updates that follow happen on that thread.
        Futures.addCallback(getServiceProvider().getService(LicenseService.class).registerAsync(fields),
            new FutureCallback<LicenseService.RegistrationResult>() {
                @Override
                public void onSuccess(LicenseService.RegistrationResult result) {
                    onRegistrationResult(result.isSuccess(), result.getMessage());
                }

                @Override
                public void onFailure(@NotNull Throwable t) {
                    // String.valueOf turns a throwable without a message into the text "null", so
                    // the status always receives a non-null string.
                    onRegistrationResult(false, String.valueOf(t.getMessage()));
                }
            }, MoreExecutors.directExecutor());
    }

    private void onRegistrationResult(boolean success, @NotNull String message) {
        registered = success;
        if (success) {
            dialog.setStatus(RegistrationStatusIcon.Success, message);
            // Fields and button stay disabled after an acceptance, so no later attempt can reset
            // registered to false.
            dialog.setRegistrationButtonVisibility(false);
            dialog.setCloseButtonText(Messages.getMessage("RegistrationClose"));
        } else {
            dialog.setStatus(RegistrationStatusIcon.Error, message);
            dialog.setFieldsEnablement(true);
            dialog.setRegistrationButtonEnablement(true);
        }
    }
}
