/*
 * Validates an e-mail field by matching its stripped text against one pattern: dot-separated local
 * atoms, an @, one or more domain labels that may hold inner hyphens, each followed by a dot, and
 * a top-level domain of two or more letters.
 */
package com.solnotix.core.utils.validators;

import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.utils.Messages;

/**
 * Invalid unless the text is an e-mail address of the form {@code name@domain.tld}.
 */
public class EmailTextFieldValidator extends ValidatorWithSupplierBase<String> {
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

    /**
     * @param text the field's current text
     */
    public EmailTextFieldValidator(@NotNull Supplier<String> text) {
        super(text);
    }

    @NotNull
    @Override
    protected ValidationInfo validate(@Nullable String value) {
        if (value == null || !EMAIL.matcher(value.strip()).matches()) {
            return ValidationInfo.invalid(Messages.getMessage("ValidatorInvalidEmail"));
        }
        return ValidationInfo.valid();
    }
}
