package com.solnotix.core.models.view;

import org.jetbrains.annotations.Nullable;

/**
 * Model of the Rapid Scan SCA preference page: the local package the user imported.
 */
public class RapidScanSCAModel implements Model {
    @Nullable
    private String packagePath;

    /** The imported package, or null when none is set. */
    @Nullable
    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(@Nullable String packagePath) {
        // Null clears the package. No check on the path is made here.
        this.packagePath = packagePath;
    }
}
