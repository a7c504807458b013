package com.solnotix.core.utils.validators;

import java.text.MessageFormat;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.utils.Messages;

/**
 * Invalid while nothing is selected in the combo (selection index -1).
 */
public class RequiredComboValidator extends ValidatorWithSupplierBase<Integer> {
    private final String fieldName;

    /**
     * @param fieldName      the field's name as shown to the user
     * @param selectionIndex the combo's current selection index
     */
    public RequiredComboValidator(@NotNull String fieldName, @NotNull Supplier<Integer> selectionIndex) {
        super(selectionIndex);
        this.fieldName = fieldName;
    }

    @NotNull
    @Override
    protected ValidationInfo validate(@Nullable Integer value) {
        // A null index is invalid, and so is any negative index, not just -1.
        if (value == null || value < 0) {
            // The field name fills placeholder {0} of the message.
            return ValidationInfo.invalid(MessageFormat.format(Messages.getMessage("ValidatorRequiredSelection"), fieldName));
        }
        return ValidationInfo.valid();
    }
}
