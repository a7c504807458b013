package com.solnotix.core.utils.validators;

import java.text.MessageFormat;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.utils.Messages;

/**
 * Invalid while the text field is empty or blank.
 */
public class RequiredTextFieldValidator extends ValidatorWithSupplierBase<String> {
    private final String fieldName;

    /**
     * @param fieldName the field's name as shown to the user
     * @param text      the field's current text
     */
    public RequiredTextFieldValidator(@NotNull String fieldName, @NotNull Supplier<String> text) {
        super(text);
        this.fieldName = fieldName;
    }

    @NotNull
    @Override
    protected ValidationInfo validate(@Nullable String value) {
        // Text that is only whitespace counts as empty.
        if (value == null || value.isBlank()) {
            // The field name fills {0}; MessageFormat treats single quotes in the message as
            // quoting.
            return ValidationInfo.invalid(MessageFormat.format(Messages.getMessage("ValidatorRequiredField"), fieldName));
        }
        return ValidationInfo.valid();
    }
}
