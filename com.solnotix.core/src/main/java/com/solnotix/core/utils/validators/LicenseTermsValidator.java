package com.solnotix.core.utils.validators;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.utils.Messages;

/**
 * Invalid until the licence-terms checkbox is selected.
 */
public class LicenseTermsValidator extends ValidatorWithSupplierBase<Boolean> {
    /**
     * @param accepted whether the checkbox is currently selected
     */
    public LicenseTermsValidator(@NotNull Supplier<Boolean> accepted) {
        super(accepted);
    }

    @NotNull
    @Override
    protected ValidationInfo validate(@Nullable Boolean value) {
        // Null counts as not accepted, the same as false.
        if (!Boolean.TRUE.equals(value)) {
            return ValidationInfo.invalid(Messages.getMessage("ValidatorLicenseTermsNotAccepted"));
        }
        return ValidationInfo.valid();
    }
}
