/*
 * Defines the popover shown while a trial licence waits for its e-mail to be verified. Callers
 * register actions for support, resend, refresh and e-mail lookup, then push back the statuses and
 * the address.
 */
package com.solnotix.core.models.view;

import com.solnotix.controller.services.CheckLicenseResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Popover shown while a trial licence waits for its e-mail address to be verified.
 */
public interface EmailVerificationPopoverView extends PopoverContentView {
    void setModel(EmailVerificationModel model);

    void setOnContactSupportClicked(@NotNull Runnable callback);

    void setOnResendTrialEmailAction(@NotNull Runnable callback);

    void setOnRefreshLicenseStatusAction(@NotNull Runnable callback);

    void setOnRetrieveEmailAction(@NotNull Runnable callback);

    /**
     * Shows the outcome of resending the trial e-mail, using the words given.
     */
    void updateResendTrialEmailStatusUI(boolean isValid, @NotNull String message);

    void updateVerificationStatusUI(@NotNull CheckLicenseResponse.LicenseState licenseState);

    void updateEmail(@NotNull String emailAddress);
}
