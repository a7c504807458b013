package com.solnotix.core.utils.validators;

import org.jetbrains.annotations.NotNull;

/**
 * The result of validating a field: whether it is valid and, if not, the message to show.
 */
public class ValidationInfo {
    /**
     * All valid results share this one instance; invalid ones are always new.
     */
    private static final ValidationInfo VALID = new ValidationInfo(true, "");

    private final boolean isValid;
    private final String message;

    private ValidationInfo(boolean isValid, @NotNull String message) {
        this.isValid = isValid;
        this.message = message;
    }

    /** A valid result. */
    @NotNull
    public static ValidationInfo valid() {
        return VALID;
    }

    /** An invalid result with the message to show. */
    @NotNull
    public static ValidationInfo invalid(@NotNull String message) {
        return new ValidationInfo(false, message);
    }

    public boolean getIsValid() {
        return isValid;
    }

    /** The message to show; empty when valid. */
    @NotNull
    public String getMessage() {
        return message;
    }
}
