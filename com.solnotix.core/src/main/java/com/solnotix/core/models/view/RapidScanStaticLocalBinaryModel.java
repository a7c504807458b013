package com.solnotix.core.models.view;

import org.jetbrains.annotations.Nullable;

/**
 * Model of the Rapid Scan Static preference page: the stored binary and the one chosen on the page.
 */
public class RapidScanStaticLocalBinaryModel implements Model {
    @Nullable
    private String storedPath;
    /**
     * Kept apart from storedPath, so the page can hold a choice before it is applied.
     */
    @Nullable
    private String chosenPath;

    /** The binary kept in the preferences, or null when none is set. */
    @Nullable
    public String getStoredPath() {
        return storedPath;
    }

    public void setStoredPath(@Nullable String storedPath) {
        // No check is made here. The two paths are set independently.
        this.storedPath = storedPath;
    }

    /** The valid binary chosen on the page and not yet applied, or null. */
    @Nullable
    public String getChosenPath() {
        return chosenPath;
    }

    public void setChosenPath(@Nullable String chosenPath) {
        this.chosenPath = chosenPath;
    }
}
