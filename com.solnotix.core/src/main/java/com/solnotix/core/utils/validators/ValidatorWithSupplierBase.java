package com.solnotix.core.utils.validators;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field validator that reads the field's current value from a supplier each time it validates.
 *
 * @param <T> the type of the field's value
 */
public abstract class ValidatorWithSupplierBase<T> {
    private final Supplier<T> valueSupplier;

    protected ValidatorWithSupplierBase(@NotNull Supplier<T> valueSupplier) {
        this.valueSupplier = valueSupplier;
    }

    /** Validates the field's current value on each call of the returned supplier. */
    @NotNull
    public Supplier<ValidationInfo> getValidationInfoSupplier() {
        // The value is read each time the returned supplier runs, so the result follows the
        // field's current state.
        return () -> validate(valueSupplier.get());
    }

    /** Checks one value of the field. */
    @NotNull
    protected abstract ValidationInfo validate(@Nullable T value);
}
