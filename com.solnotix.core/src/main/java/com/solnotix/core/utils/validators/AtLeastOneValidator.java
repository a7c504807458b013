package com.solnotix.core.utils.validators;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.utils.Messages;

/**
 * Invalid unless at least one of a group of checkboxes is selected.
 */
public class AtLeastOneValidator extends ValidatorWithSupplierBase<List<Boolean>> {
    /**
     * @param selections the current selection of each checkbox
     */
    public AtLeastOneValidator(@NotNull Supplier<List<Boolean>> selections) {
        super(selections);
    }

    @NotNull
    @Override
    protected ValidationInfo validate(@Nullable List<Boolean> value) {
        // A null or empty list is invalid; null entries count as unselected, because only
        // Boolean.TRUE passes.
        if (value == null || !value.contains(Boolean.TRUE)) {
            return ValidationInfo.invalid(Messages.getMessage("ValidatorAtLeastOneSelected"));
        }
        return ValidationInfo.valid();
    }
}
