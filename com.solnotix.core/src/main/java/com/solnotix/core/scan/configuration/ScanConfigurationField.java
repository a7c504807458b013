/*
 * Combines a form field's fixed description (id, label, kind and required flag) with its current
 * value, which is the only part that changes. Select fields keep their options as children of the
 * value, each with its own selected flag, and isEmpty checks those. All other kinds check the
 * value's text.
 */
package com.solnotix.core.scan.configuration;

import org.jetbrains.annotations.NotNull;

/**
 * One field of a scan-configuration form.
 */
public final class ScanConfigurationField {
    /**
     * How the field is edited.
     */
    public enum Kind {
        TEXT, FILE, DIRECTORY, SINGLE_SELECT, MULTI_SELECT, SOURCE
    }

    private final String id;
    private final String displayName;
    private final Kind kind;
    private final boolean required;
    /**
     * Not final: the package-private setter replaces it when the form model applies a user edit.
     */
    private ScanConfigurationValue value;

    public ScanConfigurationField(@NotNull String id, @NotNull String displayName, @NotNull Kind kind, boolean required,
                                  @NotNull ScanConfigurationValue value) {
        this.id = id;
        this.displayName = displayName;
        this.kind = kind;
        this.required = required;
        this.value = value;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @NotNull
    public Kind getKind() {
        return kind;
    }

    public boolean getRequired() {
        return required;
    }

    @NotNull
    public ScanConfigurationValue getValue() {
        return value;
    }

    void setValue(@NotNull ScanConfigurationValue value) {
        this.value = value;
    }

    /** Whether the field holds no usable value: blank text, or no selected option. */
    public boolean isEmpty() {
        // A select field counts as empty when none of its child options is selected, for example a
        // languages field with no language ticked.
        if (kind == Kind.SINGLE_SELECT || kind == Kind.MULTI_SELECT) {
            return value.getChildrenList().stream().noneMatch(ScanConfigurationValue::isSelected);
        }
        // Blank text, whitespace included, counts as empty, so a name made only of spaces fails
        // the required check.
        return value.getValue().isBlank();
    }
}
