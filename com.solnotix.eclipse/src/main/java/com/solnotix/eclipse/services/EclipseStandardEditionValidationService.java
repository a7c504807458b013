/*
 * Tracks, per SWT control, a validator and an error decoration drawn beside that control, in two
 * maps keyed by the same control. A control must first go through initValidation, which registers
 * its validator and attaches a hidden decoration. doValidate then reruns that validator's supplier
 * and shows or hides the decoration, and doValidateAll does this for each registered control and
 * collects the failures. TestAccessor hands out the two live maps.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.utils.validators.ValidationInfo;
import com.solnotix.core.utils.validators.ValidatorWithSupplierBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * An Eclipses standard java implementation for a service providing field validation capabilities
 */
public class EclipseStandardEditionValidationService {

    /**
     * initValidation fills both maps together, so they share their keys; registering the same
     * control again replaces its entry in each map.
     */
    private Map<Control, ValidatorWithSupplierBase<?>> validators = new HashMap<>();
    private Map<Control, ControlDecoration> decorations = new HashMap<>();

    public EclipseStandardEditionValidationService() {
        super();
    }

    public void initValidation(Control control, ValidatorWithSupplierBase<?> validator) {
        validators.put(control, validator);
        var decoration = createDecoration(control);
        decoration.hide();
        decorations.put(control, decoration);
    }

    private ControlDecoration createDecoration(Control control) {
        // The decoration sits at the control's top-left corner with a two-pixel margin. Its image
        // is the registry's standard error icon, and it stays unset if the registry has none.
        var decoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
        decoration.setMarginWidth(2);
        FieldDecoration errorDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        if (errorDecoration != null) {
            decoration.setImage(errorDecoration.getImage());
        }
        return decoration;
    }

    public List<ValidationInfo> doValidateAll() {
        var errors = new ArrayList<ValidationInfo>();
        // Iteration follows HashMap order, so failures come back in no fixed order. An empty list
        // means either no control is registered or every one passed.
        for (var c : validators.keySet()) {
            var info = doValidate(c);
            if (!info.getIsValid()) {
                errors.add(info);
            }
        }

        return errors;
    }

    public ValidationInfo doValidate(Control control) {
        // Both lookups expect the control to have been registered through initValidation. The
        // description is replaced on every run, valid or not, so it always matches the latest
        // result.
        var validator = validators.get(control);
        var info = validator.getValidationInfoSupplier().get();
        var decoration = decorations.get(control);
        decoration.setDescriptionText(info.getMessage());
        if (!info.getIsValid()) {
            decoration.show();
        } else {
            decoration.hide();
        }
        return info;
    }

    public class TestAccessor {
        private TestAccessor() {
        }

        public Map<Control, ValidatorWithSupplierBase<?>> getValidators() {
            return validators;
        }

        public Map<Control, ControlDecoration> getDecorations() {
            return decorations;
        }

        public ValidatorWithSupplierBase<?> getValidatorForControl(Control control) {
            return validators.get(control);
        }

        public ControlDecoration getDecorationForControl(Control control) {
            return decorations.get(control);
        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
