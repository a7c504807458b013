package com.solnotix.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The standard-edition registration dialog: a form whose button hands the fields to an action,
 * and a status line reporting the outcome.
 */
public interface StandardEditionRegistrationDialog {
    /** Opens the dialog and returns when it closes. */
    void showDialog();

    void setModel(Model model);

    /**
     * Receives the form values when the registration button is pressed.
     */
    void setButtonAction(@NotNull Consumer<RegistrationFields> consumer);

    /**
     * The icon and the text are always set together.
     */
    void setStatus(@NotNull RegistrationStatusIcon statusIcon, @NotNull String statusMessage);

    void setRegistrationButtonEnablement(boolean enabled);

    void setRegistrationButtonVisibility(boolean visible);

    void setCloseButtonText(@NotNull String closeButtonText);

    /**
     * Enables or disables the form fields, apart from the button.
     */
    void setFieldsEnablement(boolean enabled);

    void setOnLicenseAgreementClicked(@NotNull Runnable onLicenseAgreementClicked);
}
