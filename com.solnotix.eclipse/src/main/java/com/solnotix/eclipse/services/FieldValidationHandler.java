/*
 * Shows a validator's result in an SWT error label. validate fetches a fresh ValidationInfo from
 * the supplier, then either displays its message or clears the label, and returns whether the
 * value passed.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.utils.validators.ValidationInfo;
import com.solnotix.core.utils.validators.ValidatorWithSupplierBase;
import com.solnotix.eclipse.ui.util.ColorUtils;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

/**
 * Validating handler that handles the display of a validator service
 */
public class FieldValidationHandler<T> {
    private final ValidatorWithSupplierBase<T> validator;
    private Label errorLabel;

    public FieldValidationHandler(ValidatorWithSupplierBase<T> validator, Label errorLabel) {
        this.validator = validator;
        this.errorLabel = errorLabel;
    }

    public boolean validate() {
        ValidationInfo result = this.validator.getValidationInfoSupplier().get();
        if(!result.getIsValid()) {
            showError(result.getMessage());
            return false;
        }
        else {
            clearError();
        }
        return true;
    }


    private void showError(String message) {
        setErrorMessage(message, true);
    }

    public void clearError() {
        // Empty text with a hidden label is the cleared state, and callers can invoke this
        // directly to reset the field.
        setErrorMessage("", false);
    }

    private void setErrorMessage(String message, boolean visibility) {
        if (this.errorLabel != null && !errorLabel.isDisposed()) {
            this.errorLabel.setText(message);
            this.errorLabel.setVisible(visibility);
            this.errorLabel.setForeground(ColorUtils.getColor("com.solnotix.eclipse.preferences.colors.ERROR_TEXT"));
            Object layoutDataObject = this.errorLabel.getLayoutData();
            // Excluding the hidden label from the GridLayout frees its space. Laying out the
            // parent with changed and all set to true then recomputes sizes down the whole child
            // tree.
            if(layoutDataObject instanceof GridData) {
                ((GridData)layoutDataObject).exclude = !visibility;
            }
            this.errorLabel.getParent().layout(true, true);
        }
    }

}
