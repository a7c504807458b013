package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Model of the add-licence popover: the licence file path shown in its field.
 */
public class AddLicenseModel implements Model {
    /**
     * Final with no setter: showing another path takes a new model.
     */
    private final String path;

    public AddLicenseModel(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return path;
    }
}
