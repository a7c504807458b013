package com.solnotix.core.scan.configuration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;

/**
 * The value of a form field, or one option of a select field: an id, the stored value, the text
 * shown, whether it is selected, and (for a select field's value) its options.
 */
public final class ScanConfigurationValue {
    private final String id;
    private final String value;
    private final String displayValue;
    private final boolean selected;
    /**
     * Copied into an immutable list, so later changes to the caller's list do not reach this
     * value; copyOf rejects null elements.
     */
    private final ImmutableList<ScanConfigurationValue> children;
    private final ScanConfigurationValue parent;

    public ScanConfigurationValue(@NotNull String id, @NotNull String value, @NotNull String displayValue, boolean selected,
                                  @NotNull List<ScanConfigurationValue> children, @Nullable ScanConfigurationValue parent) {
        this.id = id;
        this.value = value;
        this.displayValue = displayValue;
        this.selected = selected;
        this.children = ImmutableList.copyOf(children);
        this.parent = parent;
    }

    /** A plain value without options. */
    @NotNull
    public static ScanConfigurationValue of(@NotNull String id, @NotNull String value) {
        // The shown text equals the value; not selected, no options, no parent.
        return new ScanConfigurationValue(id, value, value, false, List.of(), null);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    @NotNull
    public String getDisplayValue() {
        return displayValue;
    }

    public boolean isSelected() {
        return selected;
    }

    /** The options of a select field's value. */
    @NotNull
    public List<ScanConfigurationValue> getChildrenList() {
        return children;
    }

    @Nullable
    public ScanConfigurationValue getParent() {
        return parent;
    }

    /** A copy with another stored value. */
    @NotNull
    ScanConfigurationValue withValue(@NotNull String newValue) {
        // The shown text follows the new value; the options are kept as they are.
        return new ScanConfigurationValue(id, newValue, newValue, selected, children, parent);
    }

    /** A copy whose options with the given id take the selection state. */
    @NotNull
    ScanConfigurationValue withOptionSelected(@NotNull String optionId, boolean optionSelected, boolean single) {
        ImmutableList.Builder<ScanConfigurationValue> options = ImmutableList.builder();
        for (ScanConfigurationValue option : children) {
            boolean isTarget = option.id.equals(optionId);
            // Single select, selecting B: every other option is deselected. Single select,
            // deselecting B: the others keep their state. Multi select: the others always keep
            // their state.
            boolean nowSelected = isTarget ? optionSelected : (!single || !optionSelected) && option.selected;
            // The rebuilt options have no options and no parent of their own.
            options.add(new ScanConfigurationValue(option.id, option.value, option.displayValue, nowSelected, List.of(), null));
        }
        return new ScanConfigurationValue(id, value, displayValue, selected, options.build(), parent);
    }
}
